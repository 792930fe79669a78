/*
 * Orders the fields of an entity as they are declared: the main entity's fields first, then each
 * entry's and sub-entry's, in the order getAllEntities gives them. Fields the entity does not
 * declare go last.
 */
package kd.tmc.fcs.formplugin.risk;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;

public class FieldSeqComparator implements Comparator<IDataEntityProperty> {

    private final Map<String, Integer> fieldSeq = new HashMap<>(64);

    public FieldSeqComparator(MainEntityType mainType) {
        int seq = 0;
        for (EntityType entityType : mainType.getAllEntities().values()) {
            for (String fieldKey : entityType.getFields().keySet()) {
                fieldSeq.putIfAbsent(fieldKey, seq++);
            }
        }
    }

    @Override
    public int compare(IDataEntityProperty o1, IDataEntityProperty o2) {
        return Integer.compare(seqOf(o1), seqOf(o2));
    }

    private int seqOf(IDataEntityProperty property) {
        Integer seq = fieldSeq.get(property.getName());
        return seq == null ? Integer.MAX_VALUE : seq;
    }
}
