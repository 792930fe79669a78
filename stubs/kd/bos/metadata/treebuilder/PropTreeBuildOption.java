// Stand-in for the host platform's class: only what this project calls.
package kd.bos.metadata.treebuilder;

import java.util.Set;

public class PropTreeBuildOption {
    private Class<?> propType;
    private boolean includeChildEntity;
    private boolean includeEntryEntityAsKeyPrefix;

    public PropTreeBuildOption() {
    }

    /** Only fields of the given property class; the first argument (fields to leave out) is not used here. */
    public PropTreeBuildOption(Set<String> excludeProps, Class<?> propType) {
        this.propType = propType;
    }

    public Class<?> getPropType() {
        return propType;
    }

    /** The tree is built from the type handed to the builder. */
    public void setCurrentEntity(String currentEntity) {
    }

    public void setIncludeChildEntity(boolean includeChildEntity) {
        this.includeChildEntity = includeChildEntity;
    }

    public boolean isIncludeChildEntity() {
        return includeChildEntity;
    }

    public void setIncludeBDPropPK(boolean includeBDPropPK) {
    }

    public void setOnlyPhysicsField(boolean onlyPhysicsField) {
    }

    public void setIncludeEntryEntityAsKeyPrefix(boolean includeEntryEntityAsKeyPrefix) {
        this.includeEntryEntityAsKeyPrefix = includeEntryEntityAsKeyPrefix;
    }

    public boolean isIncludeEntryEntityAsKeyPrefix() {
        return includeEntryEntityAsKeyPrefix;
    }
}
