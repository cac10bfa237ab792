// Stand-in for Realm Java's annotations (see io/realm/Realm.kt): the field that keys a stored object.
package io.realm.annotations

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey
