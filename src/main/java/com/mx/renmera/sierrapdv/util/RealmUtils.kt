/*
 * Persists the point-of-sale board and its categories to the default Realm and reads them back.
 * Each save method opens one write transaction, deletes the model classes it replaces, copies the
 * new objects in and commits, so the stored classes are replaced rather than merged. All methods
 * share the one Realm opened when the object is built, and every save method closes it at the end.
 * Realm rejects a closed instance, so reads on the same object must happen before any save, and a
 * new RealmUtils is needed after one.
 */
package com.mx.renmera.sierrapdv.util

import android.content.Context
import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.data.model.BoardItem
import com.mx.renmera.sierrapdv.data.model.BoardItemv2
import com.mx.renmera.sierrapdv.data.model.BoardTestObject
import com.mx.renmera.sierrapdv.data.model.BoardTestObjectv2
import com.mx.renmera.sierrapdv.data.model.CategoryWrapper
import com.mx.renmera.sierrapdv.data.model.PLU
import com.mx.renmera.sierrapdv.data.model.PLUv2
import io.realm.Realm
import io.realm.RealmResults
import java.util.Random

class RealmUtils {

    /**
     * Opened once per RealmUtils on the constructing thread. Realm instances are confined to the
     * thread that opened them, so every method must run on that same thread.
     */
    private val realmInstance: Realm

    init {
        this.realmInstance = Realm.getDefaultInstance()
    }

    /**
     * Replaces all stored PLUv2 rows with the given list in one transaction; an empty list leaves
     * none stored.
     */
    fun saveCategories(categories: List<PLUv2>) {
        this.realmInstance.beginTransaction()

        this.realmInstance.delete(PLUv2::class.java)
        this.realmInstance.copyToRealmOrUpdate(categories)

        this.realmInstance.commitTransaction()

        this.realmInstance.close()
    }

    fun saveBoardAndroid(boardItems: List<BoardTestObject>) {
        this.realmInstance.beginTransaction()

        this.realmInstance.delete(PLUv2::class.java)
        this.realmInstance.delete(BoardItem::class.java)
        this.realmInstance.delete(BoardTestObject::class.java)

        // Ids are assigned from list order starting at 1, overwriting whatever ids the caller set.
        // For example, three items get ids 1, 2 and 3.
        var position = 1

        for (boardItem in boardItems) {
            boardItem.id = position
            // The nested item and its plu are written on their own before the list is written, and
            // whichever of them is null is skipped.
            if (boardItem.itemAspecto != null) {
                this.realmInstance.copyToRealmOrUpdate(boardItem.itemAspecto!!)
                if (boardItem.itemAspecto!!.plu != null) {
                    this.realmInstance.copyToRealmOrUpdate(boardItem.itemAspecto!!.plu!!)
                }
            }

            position++
        }


        this.realmInstance.copyToRealmOrUpdate(boardItems)

        this.realmInstance.commitTransaction()

        this.realmInstance.close()
    }

    /**
     * Follows the same steps as saveBoardAndroid but for the v2 models; saveSecondBoardAndroid
     * below repeats these steps exactly.
     */
    fun saveBoardAndroid2(boardItems: List<BoardTestObjectv2>) {
        this.realmInstance.beginTransaction()

        this.realmInstance.delete(PLUv2::class.java)
        this.realmInstance.delete(BoardItemv2::class.java)
        this.realmInstance.delete(BoardTestObjectv2::class.java)

        var position = 1

        for (boardItem in boardItems) {
            boardItem.id = position
            if (boardItem.itemAspecto != null) {
                this.realmInstance.copyToRealmOrUpdate(boardItem.itemAspecto!!)
                if (boardItem.itemAspecto!!.plu != null) {
                    this.realmInstance.copyToRealmOrUpdate(boardItem.itemAspecto!!.plu!!)
                }
            }

            position++
        }


        this.realmInstance.copyToRealmOrUpdate(boardItems)

        this.realmInstance.commitTransaction()

        this.realmInstance.close()
    }

    fun saveSecondBoardAndroid(boardItems: List<BoardTestObjectv2>) {
        this.realmInstance.beginTransaction()

        this.realmInstance.delete(PLUv2::class.java)
        this.realmInstance.delete(BoardItemv2::class.java)
        this.realmInstance.delete(BoardTestObjectv2::class.java)

        var position = 1

        for (boardItem in boardItems) {
            boardItem.id = position
            if (boardItem.itemAspecto != null) {
                this.realmInstance.copyToRealmOrUpdate(boardItem.itemAspecto!!)
                if (boardItem.itemAspecto!!.plu != null) {
                    this.realmInstance.copyToRealmOrUpdate(boardItem.itemAspecto!!.plu!!)
                }
            }

            position++
        }


        this.realmInstance.copyToRealmOrUpdate(boardItems)

        this.realmInstance.commitTransaction()

        this.realmInstance.close()
    }

    /**
     * Stores each category together with its items, after first clearing PLU and BoardItem. Each
     * item gets a color picked at random from the random_colors resource array. An empty array
     * makes nextInt throw before anything is committed.
     */
    fun saveBoard(categoriesWrapper: List<CategoryWrapper>, context: Context) {
        this.realmInstance.beginTransaction()

        this.realmInstance.delete(PLU::class.java)
        this.realmInstance.delete(BoardItem::class.java)

        val randomColors = context.resources.getIntArray(R.array.random_colors)

        for (categoryWrapper in categoriesWrapper) {
            for (boardItem in categoryWrapper.items) {
                boardItem.color = randomColors[Random().nextInt(randomColors.size)]
            }
            this.realmInstance.copyToRealmOrUpdate(categoryWrapper.category)
            this.realmInstance.copyToRealmOrUpdate(categoryWrapper.items)
        }

        this.realmInstance.commitTransaction()

        this.realmInstance.close()
    }

    /**
     * Pairs every stored PLUv2 with the BoardItemv2 rows whose pluCat.id equals its id, then
     * filters the pairs. For example, a category with id "A" is kept, while one with id "10" is
     * dropped.
     */
    fun getBoard(): List<CategoryWrapper> {
        val categories = realmInstance.where(PLUv2::class.java).findAll()

        val categoriesWrapper = mutableListOf<CategoryWrapper>()
        //Add category with their respective items
        categories.forEach {
            val categoryWrapper = CategoryWrapper(it, realmInstance.where(BoardItemv2::class.java).equalTo("pluCat.id", it.id).findAll())
            categoriesWrapper.add(categoryWrapper)
        }

        val filterCategoriesWrapper = mutableListOf<CategoryWrapper>()
        //Keep only categories whose id is a single character
        categoriesWrapper.forEach {
            // A category with a null id throws here at the !!.
            if (it.category.id!!.length == 1)
                filterCategoriesWrapper.add(it)
        }

        return filterCategoriesWrapper
    }

    /**
     * Copies the query results into a plain list, so the list itself no longer follows later
     * changes, though its elements are still the managed Realm objects.
     */
    fun getBoardAndroid(): List<BoardTestObject> {
        val boardItems = mutableListOf<BoardTestObject>()

        boardItems.addAll(realmInstance.where(BoardTestObject::class.java).findAll())

        return boardItems
    }

    fun getBoardAndroidv2(): List<BoardTestObjectv2> {
        val boardItems = mutableListOf<BoardTestObjectv2>()

        boardItems.addAll(realmInstance.where(BoardTestObjectv2::class.java).findAll())

        return boardItems
    }

    /**
     * Unlike the other getters, this returns the live RealmResults, which stay usable only while
     * this Realm is open.
     */
    fun getCategories(): RealmResults<PLU> {

        val categories = realmInstance.where(PLU::class.java).findAll()

        return categories
    }
}
