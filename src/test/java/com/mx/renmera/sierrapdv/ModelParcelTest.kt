/*
 * Round-trip tests that write model objects into a Parcel and read them back through each type's
 * CREATOR. The copy helper writes a sentinel int right after the object, so a CREATOR that reads
 * more or fewer bytes than writeToParcel wrote fails the check, not just one that loses a field.
 * The tests cover nested objects (a board cell holding an item holding a PLU), a nullable count
 * and a list payload.
 */
package com.mx.renmera.sierrapdv

import android.os.Parcel
import android.os.Parcelable
import com.mx.renmera.sierrapdv.data.model.BoardItem
import com.mx.renmera.sierrapdv.data.model.BoardTestObject
import com.mx.renmera.sierrapdv.data.model.CustomListResponse
import com.mx.renmera.sierrapdv.data.model.Employee
import com.mx.renmera.sierrapdv.data.model.MotivoCancelacion
import com.mx.renmera.sierrapdv.data.model.PLU
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What goes through a parcel (a bundle, a saved state) comes back whole. */
@RunWith(RobolectricTestRunner::class)
class ModelParcelTest {

    private fun <T> copy(value: Parcelable, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        // If the object is read back with a different length, the next int read is not 4242 and
        // the assertion below fails.
        parcel.writeInt(4242)   // a value written after: the copy must leave it next
        // Rewinds to the start so the CREATOR reads from where writeToParcel began writing.
        parcel.setDataPosition(0)
        val copy = creator.createFromParcel(parcel)
        assertEquals(4242, parcel.readInt())
        // Parcels come from a shared pool; recycle gives this one back after the last read.
        parcel.recycle()
        return copy
    }

    @Test
    fun boardCellKeepsItsLetteringAndItsItem() {
        val plu = PLU().apply { id = "1101"; longName = "TACOS AL PASTOR" }
        val item = BoardItem(id = "7", boardId = "001", button = "3", color = 5, pluId = "1101", plu = plu, name = "TACO", img = "a.png")
        val cell = BoardTestObject(id = 3, itemAspecto = item, isWhiteLetter = false, isBoldLetter = true, letterSize = 20, viewTye = 2)
        val back = copy(cell, BoardTestObject.CREATOR)
        assertEquals(listOf(false, true, 20, 2), listOf(back.isWhiteLetter, back.isBoldLetter, back.letterSize, back.viewTye))
        val backItem = back.itemAspecto!!
        assertEquals(listOf("7", "3", "TACO", "1101", "a.png", 5), listOf(backItem.id, backItem.button, backItem.name, backItem.pluId, backItem.img, backItem.color))
        assertEquals("TACOS AL PASTOR", backItem.plu!!.longName)
    }

    @Test
    fun employeeWithoutAccountLimitAndListResponseWithItems() {
        val employee = Employee().apply { id = "1001"; longName = "Mesero Uno" }
        val back = copy(employee, Employee.CREATOR)
        assertEquals("Mesero Uno", back.longName)
        assertNull(back.maxAccs)
        // apply changes the same employee, so this second copy carries maxAccs 3 where the first
        // carried null.
        assertEquals(3, copy(employee.apply { maxAccs = 3 }, Employee.CREATOR).maxAccs)

        val reasons = listOf(MotivoCancelacion(1, "Error de captura"), MotivoCancelacion(2, "Cliente"))
        val list = copy(CustomListResponse("ok", null, reasons), CustomListResponse.CREATOR)
        assertEquals(reasons, list.data)
    }
}
