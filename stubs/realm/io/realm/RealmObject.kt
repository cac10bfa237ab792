// Stand-in for Realm Java's base class of stored models (see Realm.kt).
package io.realm

interface RealmModel

abstract class RealmObject : RealmModel
