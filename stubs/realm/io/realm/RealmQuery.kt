// Stand-in for Realm Java's query (see Realm.kt): filters the stored objects of one class by a
// field path such as "plu.id"; a path that the class lacks is refused as Realm refuses it.
package io.realm

class RealmQuery<E : RealmModel> internal constructor(private val clazz: Class<E>, private var rows: List<E>) {

    fun equalTo(fieldName: String, value: String?): RealmQuery<E> {
        checkPath(clazz, fieldName)
        rows = rows.filter { valueAt(it, fieldName) == value }
        return this
    }

    fun findAll(): RealmResults<E> = RealmResults(rows)

    private fun checkPath(type: Class<*>, path: String) {
        var current: Class<*> = type
        for (name in path.split('.')) {
            val field = Realm.fields(current).firstOrNull { it.name == name }
                ?: throw IllegalArgumentException("Invalid query: field '$name' not found in class '${current.simpleName}'.")
            current = field.type
        }
    }

    private fun valueAt(row: Any, path: String): Any? =
        path.split('.').fold(row as Any?) { target, name ->
            target?.let { t -> Realm.fields(t.javaClass).firstOrNull { it.name == name }?.get(t) }
        }
}
