// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.utils;

import java.util.Comparator;
import java.util.LinkedList;

import org.sprintapi.dhc.model.EntityTo;
import org.sprintapi.dhc.model.EntityTreeNode;

public final class EntityUtils {

    /**
     * Orders the nodes of one tree level by name, then by id.
     */
    public static final Comparator<EntityTreeNode> ENTITY_TREE_NODE_COMPARATOR = new Comparator<EntityTreeNode>() {
        @Override
        public int compare(EntityTreeNode a, EntityTreeNode b) {
            int byName = compareNullsFirst(a.entity.getName(), b.entity.getName());
            return byName != 0 ? byName : compareNullsFirst(a.entity.getId(), b.entity.getId());
        }
    };

    private EntityUtils() {
    }

    /**
     * The names from the root down to the entity, joined by dots: "Shop.Users.Sign up".
     */
    public static String generateDottedName(EntityTo entity) {
        LinkedList<String> names = new LinkedList<String>();
        for (EntityTo current = entity; current != null; current = current.getParent()) {
            names.addFirst(current.getName());
        }
        return StringUtils.joiner(names).joinWith(".");
    }

    private static int compareNullsFirst(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareTo(b);
    }
}
