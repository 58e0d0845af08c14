// Stands in for Realm's @PrimaryKey annotation; it is not Realm. The stand-in store keys each
// model class's rows by the field that carries it.
package io.realm.annotations

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey
