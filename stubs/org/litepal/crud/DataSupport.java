// Stand-in for LitePal's model base (org.litepal.crud.DataSupport): a small working replacement on real SQLite, one
// table per model class made from its plain fields (its "id" field, if any, is the row id); values go in as parameters.
package org.litepal.crud;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DataSupport {
    /**
     * Fixed database name; real LitePal takes the database name and version from litepal.xml.
     */
    private static final String DB_NAME = "stub_litepal.db";
    private static SQLiteDatabase db;
    private static final Set<Class<?>> tablesReady = new HashSet<Class<?>>();

    /** Row id when the model class has no "id" field of its own. */
    private long baseObjId;

    /** Inserts this object as a new row, or writes it over its row if it has been saved before. */
    public synchronized boolean save() {
        Class<?> c = getClass();
        SQLiteDatabase d = table(c);
        ContentValues values = new ContentValues();
        for (Field f : columns(c)) {
            put(values, f.getName(), get(f, this));
        }
        long id = rowId(this);
        if (id > 0 && d.update(tableName(c), values, "id = ?", new String[] { String.valueOf(id) }) > 0) {
            return true;
        }
        id = d.insert(tableName(c), null, values);
        if (id == -1) {
            return false;
        }
        setRowId(this, id);
        return true;
    }

    public static synchronized <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null);
    }

    /** conditions[0] is the where clause, with ? for the values that follow it. */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static synchronized int update(Class<?> modelClass, ContentValues values, long id) {
        return table(modelClass).update(tableName(modelClass), values, "id = ?", new String[] { String.valueOf(id) });
    }

    public static synchronized int delete(Class<?> modelClass, long id) {
        return table(modelClass).delete(tableName(modelClass), "id = ?", new String[] { String.valueOf(id) });
    }

    static synchronized <T> List<T> query(Class<T> modelClass, String where, String[] args) {
        Cursor cursor = table(modelClass).query(tableName(modelClass), null, where, args, null, null, "id");
        List<T> list = new ArrayList<T>();
        try {
            List<Field> fields = columns(modelClass);
            while (cursor.moveToNext()) {
                T obj = newInstance(modelClass);
                setRowId(obj, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                for (Field f : fields) {
                    int i = cursor.getColumnIndex(f.getName());
                    if (i >= 0) {
                        f.set(obj, read(cursor, i, f.getType()));
                    }
                }
                list.add(obj);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    // ---- tables ----

    private static String tableName(Class<?> c) {
        return c.getSimpleName().toLowerCase();
    }

    private static SQLiteDatabase table(Class<?> c) {
        if (db == null) {
            db = appContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
        // This stub makes a class's table on first use in the process and only ever adds the
        // columns it lacks; real LitePal builds the tables of the classes listed in litepal.xml.
        if (tablesReady.add(c)) {
            String name = tableName(c);
            db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
            Set<String> have = new HashSet<String>();
            Cursor info = db.rawQuery("PRAGMA table_info(" + name + ")", null);
            try {
                while (info.moveToNext()) {
                    have.add(info.getString(info.getColumnIndexOrThrow("name")).toLowerCase());
                }
            } finally {
                info.close();
            }
            for (Field f : columns(c)) {
                if (!have.contains(f.getName().toLowerCase())) {
                    db.execSQL("ALTER TABLE " + name + " ADD COLUMN " + f.getName() + " " + sqlType(f.getType()));
                }
            }
        }
        return db;
    }

    /**
     * Real LitePal has to be initialized with a Context; this stub finds the current application
     * through ActivityThread and throws IllegalStateException when there is none.
     */
    private static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application to hold the database", e);
        }
    }

    /** The plain fields of the class and its superclasses below DataSupport, "id" aside. */
    private static List<Field> columns(Class<?> c) {
        List<Field> list = new ArrayList<Field>();
        for (Class<?> k = c; k != null && k != DataSupport.class && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || f.getName().equals("id") || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    /**
     * Fields of any other type, such as Date or another model class, get no column here and are
     * neither saved nor loaded; real LitePal stores Date fields and saves associations between
     * models.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return null;
    }

    // ---- values ----

    private static Object get(Field f, Object obj) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void put(ContentValues values, String key, Object v) {
        if (v == null) {
            values.putNull(key);
        } else if (v instanceof String) {
            values.put(key, (String) v);
        } else if (v instanceof Boolean) {
            values.put(key, ((Boolean) v) ? 1 : 0);
        } else if (v instanceof Float || v instanceof Double) {
            values.put(key, ((Number) v).doubleValue());
        } else {
            values.put(key, ((Number) v).longValue());
        }
    }

    private static Object read(Cursor cursor, int i, Class<?> t) {
        if (cursor.isNull(i)) {
            return t.isPrimitive() ? (t == boolean.class ? Boolean.FALSE : defaultNumber(t)) : null;
        }
        if (t == String.class) {
            return cursor.getString(i);
        }
        if (t == int.class || t == Integer.class) {
            return cursor.getInt(i);
        }
        if (t == long.class || t == Long.class) {
            return cursor.getLong(i);
        }
        if (t == short.class || t == Short.class) {
            return cursor.getShort(i);
        }
        if (t == boolean.class || t == Boolean.class) {
            return cursor.getInt(i) != 0;
        }
        if (t == float.class || t == Float.class) {
            return cursor.getFloat(i);
        }
        return cursor.getDouble(i);
    }

    private static Object defaultNumber(Class<?> t) {
        if (t == int.class) {
            return 0;
        }
        if (t == long.class) {
            return 0L;
        }
        if (t == short.class) {
            return (short) 0;
        }
        if (t == float.class) {
            return 0f;
        }
        return 0d;
    }

    private static <T> T newInstance(Class<T> c) {
        try {
            Constructor<T> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("cannot make " + c.getName(), e);
        }
    }

    // ---- row id: the model's own "id" field when it has one ----

    private static Field idField(Class<?> c) {
        for (Class<?> k = c; k != null && k != DataSupport.class; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField("id");
                Class<?> t = f.getType();
                if (t == long.class || t == Long.class || t == int.class || t == Integer.class) {
                    f.setAccessible(true);
                    return f;
                }
                return null;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static long rowId(Object obj) {
        Field f = idField(obj.getClass());
        if (f == null) {
            return ((DataSupport) obj).baseObjId;
        }
        Object v = get(f, obj);
        return v == null ? 0 : ((Number) v).longValue();
    }

    private static void setRowId(Object obj, long id) {
        ((DataSupport) obj).baseObjId = id;
        Field f = idField(obj.getClass());
        if (f == null) {
            return;
        }
        try {
            Class<?> t = f.getType();
            if (t == int.class || t == Integer.class) {
                f.set(obj, (int) id);
            } else {
                f.set(obj, id);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
