/*
 * Declares the Room queries for the purchased_movies table: a batch insert that replaces rows with
 * a clashing key, deletion of every row, and a lookup of one row by entity_id.
 */
package cz.o2.o2tv.core.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import cz.o2.o2tv.core.models.database.DbPurchasedMovie;

import java.util.List;

@Dao
public interface PurchasedMovieDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<DbPurchasedMovie> purchasedMovies);

    @Query("DELETE FROM purchased_movies")
    void deleteAll();

    @Query("SELECT * FROM purchased_movies WHERE entity_id = :entityId")
    DbPurchasedMovie findByEntityId(int entityId);
}
