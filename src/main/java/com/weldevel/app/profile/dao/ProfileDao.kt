/*
 * Room maps these calls onto the profileDocument table, which holds one row per document type. The
 * repository writes the rows and the profile screen reads them.
 */
package com.weldevel.app.profile.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.weldevel.app.profile.model.ProfileDocument
import io.reactivex.Observable
import io.reactivex.Single

/** The KYC documents kept on the phone. */
@Dao
interface ProfileDao {
    /**
     * REPLACE turns save into an upsert keyed by documentType, so each upload step overwrites that
     * type's single row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(document: ProfileDocument)

    /** The documents of these types, again each time they change. */
    @Query("SELECT * FROM profileDocument WHERE documentType IN (:types)")
    fun checkStatus(types: Array<String>): Observable<List<ProfileDocument>>

    /**
     * The Single ends in an error, not a value, when no row of this type exists.
     */
    @Query("SELECT * FROM profileDocument WHERE documentType = :type")
    fun getDocument(type: String): Single<ProfileDocument>
}
