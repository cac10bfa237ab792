// Stand-in for Realm Java's annotations (see io/realm/Realm.kt): a field that is not stored.
package io.realm.annotations

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Ignore
