// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.model;

import java.util.ArrayList;
import java.util.List;

public class EntityTreeNode {

    public final EntityTo entity;
    public final List<EntityTreeNode> children;

    public EntityTreeNode(EntityTo entity, List<EntityTreeNode> children) {
        this.entity = entity;
        this.children = children != null ? children : new ArrayList<EntityTreeNode>();
    }
}
