// Stand-in for LitePal's chained query (org.litepal.crud.ClusterQuery), part of the DataSupport replacement.
package org.litepal.crud;

import java.util.Arrays;
import java.util.List;

/**
 * Real LitePal's ClusterQuery also offers select, order, limit and offset; this stub offers only
 * find.
 */
public class ClusterQuery {
    private final String where;
    private final String[] args;

    ClusterQuery(String[] conditions) {
        if (conditions == null || conditions.length == 0) {
            where = null;
            args = null;
        } else {
            where = conditions[0];
            args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        }
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, where, args);
    }
}
