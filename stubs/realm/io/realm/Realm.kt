// Stand-in for Realm Java (io.realm), which needs Android-only native code and a Gradle bytecode
// transformer: an in-memory store of objects by class and @PrimaryKey, with only the members that
// RealmUtils and the models use.
package io.realm

import android.content.Context
import io.realm.annotations.PrimaryKey
import java.lang.reflect.Field

class Realm private constructor() {

    private var inTransaction = false

    fun beginTransaction() {
        inTransaction = true
    }

    fun commitTransaction() {
        check(inTransaction) { "Not in a transaction." }
        inTransaction = false
    }

    fun close() {}

    fun delete(clazz: Class<out RealmModel>) {
        checkInTransaction()
        synchronized(store) { store.remove(clazz) }
    }

    fun <E : RealmModel> copyToRealmOrUpdate(realmObject: E): E {
        checkInTransaction()
        synchronized(store) {
            store.getOrPut(realmObject.javaClass) { LinkedHashMap() }[primaryKey(realmObject)] = realmObject
        }
        // Returns the caller's own object, where Realm Java returns a managed copy.
        return realmObject
    }

    fun <E : RealmModel> copyToRealmOrUpdate(objects: Iterable<E>): List<E> = objects.map { copyToRealmOrUpdate(it) }

    fun <E : RealmModel> where(clazz: Class<E>): RealmQuery<E> {
        @Suppress("UNCHECKED_CAST")
        val rows = synchronized(store) { store[clazz]?.values?.toList() ?: emptyList() } as List<E>
        return RealmQuery(clazz, rows)
    }

    private fun checkInTransaction() = check(inTransaction) { "Cannot modify managed objects outside of a write transaction." }

    companion object {
        private val store = HashMap<Class<*>, LinkedHashMap<Any?, Any>>()
        private var initialized = false

        @JvmStatic
        fun init(context: Context) {
            initialized = true
        }

        @JvmStatic
        fun getDefaultInstance(): Realm {
            check(initialized) { "Call `Realm.init(Context)` before creating a RealmConfiguration" }
            return Realm()
        }

        private fun primaryKey(realmObject: Any): Any? {
            val field = fields(realmObject.javaClass).firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }
                ?: return System.identityHashCode(realmObject)
            return field.get(realmObject)
        }

        internal fun fields(clazz: Class<*>): List<Field> =
            generateSequence(clazz) { it.superclass }.flatMap { it.declaredFields.asSequence() }
                .onEach { it.isAccessible = true }.toList()
    }
}
