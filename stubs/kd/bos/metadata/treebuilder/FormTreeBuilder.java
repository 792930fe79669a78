// Stand-in for the host platform's class: only what this project calls.
package kd.bos.metadata.treebuilder;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;

/** The entity's fields as a tree: the entity at the root, its fields (and, if asked, its entries' fields) below. */
public class FormTreeBuilder {
    public static TreeNode buildDynamicPropertyTree(MainEntityType type, PropTreeBuildOption option) {
        TreeNode root = new TreeNode(null, type.getName(), type.getDisplayName().toString());
        for (EntityType entity : type.getAllEntities().values()) {
            if (entity != type && !option.isIncludeChildEntity()) {
                continue;
            }
            String prefix = entity != type && option.isIncludeEntryEntityAsKeyPrefix() ? entity.getName() + "." : "";
            for (IDataEntityProperty prop : entity.getFields().values()) {
                if (option.getPropType() == null || option.getPropType().isInstance(prop)) {
                    root.getChildren().add(new TreeNode(root.getId(), prefix + prop.getName(),
                            ((DynamicProperty) prop).getDisplayName().toString()));
                }
            }
        }
        return root;
    }
}
