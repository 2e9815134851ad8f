/*
 * A parcelable list entry holding an id, title, description, optional sub-description and a
 * mutable checked flag, so it can be passed between Android components. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them, and CREATOR rebuilds instances
 * through that constructor.
 */
package checkitem

import android.os.Parcel
import android.os.Parcelable

/**
 * id 物品ID
 * title 标题
 * description 描述
 * subDescription 二级描述
 */
data class DataItem(
    val id: Int,
    val title: String,
    val description: String,
    val subDescription: String = "",
    public var checked: Boolean = false
) : Parcelable{
    /**
     * Null strings read back become empty strings, and checked comes back true for any nonzero
     * byte, matching the 1 or 0 written below.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(subDescription)
        parcel.writeByte(if (checked) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DataItem> {
        override fun createFromParcel(parcel: Parcel): DataItem = DataItem(parcel)
        override fun newArray(size: Int): Array<DataItem?> = arrayOfNulls(size)
    }
}
