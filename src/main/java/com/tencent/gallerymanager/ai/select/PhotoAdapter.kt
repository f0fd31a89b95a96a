/*
 * Shows photos in a RecyclerView grid with a thumbnail, a selection mark and an optional error
 * icon and message, and carries the per-photo state and a grouped selection result. Callers fill
 * `photos`, and a full bind draws every view from the photo at that position. A bind with a
 * non-empty payload only refreshes the selection mark. PhotoBean can be parceled field by field,
 * and PhotoSelectBean pairs a label with a list of PhotoBeans.
 */
package com.tencent.gallerymanager.ai.select

import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.tencent.gallerymanager.R

class PhotoAdapter : RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder>() {
	/**
	 * Callers change this list directly and the adapter does not notify itself, so each change
	 * must be followed by a matching notify call to keep positions in step with the list.
	 */
	val photos = mutableListOf<PhotoBean>()

	/**
	 * Called with the position at click time and the photo at that position; while null, clicks do
	 * nothing.
	 */
	var onItemClickListener: ((Int, PhotoBean) -> Unit)? = null

	class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		val image: ImageView = itemView.findViewById(R.id.iv_img)
		val selectIcon: ImageView = itemView.findViewById(R.id.iv_select)
		val errorIcon: ImageView = itemView.findViewById(R.id.iv_error)
		val errorText: TextView = itemView.findViewById(R.id.tv_error)
	}

	override fun getItemCount(): Int = photos.size

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
		val inflater = LayoutInflater.from(parent.context)
		val view = inflater.inflate(R.layout.item_ai_face_small, parent, false)
		return PhotoViewHolder(view)
	}

	/**
	 * Any non-empty payload, whatever it holds, updates only the select icon, so
	 * notifyItemChanged(i, payload) shows a selection change without reloading the image; an empty
	 * list goes through super to the full bind below.
	 */
	override fun onBindViewHolder(holder: PhotoViewHolder, position: Int, payloads: MutableList<Any>) {
		if (payloads.isEmpty()) {
			super.onBindViewHolder(holder, position, payloads)
		} else {
			holder.selectIcon.isSelected = photos[position].isSelect()
		}
	}

	override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
		holder.itemView.setOnClickListener {
			// Read when the click happens, not captured at bind time, because the holder may have
			// moved since; NO_POSITION skips the callback.
			val pos = holder.adapterPosition
			if (pos != RecyclerView.NO_POSITION) {
				onItemClickListener?.invoke(pos, photos[pos])
			}
		}
		// Every view is set on each bind because holders are reused, and a value left unset would
		// keep showing the previous photo's state.
		Glide.with(holder.image).load(photos[position].getPath()).into(holder.image)
		holder.selectIcon.isSelected = photos[position].isSelect()
		// Both error views follow the same fail flag; the message text is set either way but stays
		// hidden unless fail is true.
		holder.errorIcon.visibility = if (photos[position].isFail()) View.VISIBLE else View.GONE
		holder.errorText.visibility = if (photos[position].isFail()) View.VISIBLE else View.GONE
		holder.errorText.text = photos[position].getMsg()
	}

	class PhotoSelectBean(
		private val label: Int,
		private val selectList: List<PhotoAdapter.PhotoBean?>,
		private val humamId: String? = "",
		private val actionType: String? = "",
		private val isFromCollect: Boolean? = false
	) {
		fun getLabel(): Int {
			return label
		}

		fun getSelectList(): List<PhotoAdapter.PhotoBean?> {
			return selectList
		}

		fun getHumanId(): String? {
			return humamId
		}

		fun getActionType(): String? {
			return actionType
		}

		fun isFromCollect(): Boolean? {
			return isFromCollect
		}


		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (other !is PhotoSelectBean) return false

			if (label != other.label) return false
			if (selectList != other.selectList) return false
			if (humamId != other.humamId) return false
			if (actionType != other.actionType) return false
			if (isFromCollect != other.isFromCollect) return false

			return true
		}

		/**
		 * Null fields count as 0, so two beans that are equal by equals always hash the same.
		 */
		override fun hashCode(): Int {
			var result = label
			result = 31 * result + selectList.hashCode()
			result = 31 * result + (humamId?.hashCode() ?: 0)
			result = 31 * result + (actionType?.hashCode() ?: 0)
			result = 31 * result + (isFromCollect?.hashCode() ?: 0)
			return result
		}

		override fun toString(): String {
			return "PhotoSelectBean(label=$label, selectList=$selectList, humamId=$humamId, actionType=$actionType, isFromCollect=$isFromCollect)"
		}


	}

	/*持有照片的数据，在列表中显示*/
	class PhotoBean(
		private val path: String = "",
		private var select: Boolean = false,
		private var fail: Boolean = false,
		private var msg: String = "",
		private var checked: Boolean = false
	) : Parcelable {

		/**
		 * Reads in the same order writeToParcel writes: path, select, fail, msg, checked; a null
		 * string becomes "", and any non-zero byte means true.
		 */
		constructor(parcel: Parcel) : this(
			parcel.readString() ?: "",
			parcel.readByte() != 0.toByte(),
			parcel.readByte() != 0.toByte(),
			parcel.readString() ?: "",
			parcel.readByte() != 0.toByte()
		) {}

		fun isChecked(): Boolean {
			return checked
		}

		fun isFail(): Boolean {
			return fail
		}

		fun getMsg(): String {
			return msg
		}

		fun getPath(): String {
			return path
		}

		fun isSelect(): Boolean {
			return select
		}

		/**
		 * The only mutable state with a setter; because equals and hashCode include select,
		 * calling this changes the bean's hash code.
		 */
		fun setSelect(select: Boolean) {
			this.select = select
		}

		/**
		 * With a null parcel nothing is written; the field order here must match the Parcel
		 * constructor.
		 */
		override fun writeToParcel(parcel: Parcel?, flags: Int) {
			parcel?.writeString(path)
			parcel?.writeByte(if (select) 1 else 0)
			parcel?.writeByte(if (fail) 1 else 0)
			parcel?.writeString(msg)
			parcel?.writeByte(if (checked) 1 else 0)
		}

		override fun describeContents(): Int {
			return 0
		}

		/**
		 * All five fields are compared, so two beans with the same path but different select or
		 * msg are not equal.
		 */
		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (other !is PhotoBean) return false

			if (path != other.path) return false
			if (select != other.select) return false
			if (fail != other.fail) return false
			if (msg != other.msg) return false
			if (checked != other.checked) return false

			return true
		}

		override fun hashCode(): Int {
			var result = path.hashCode()
			result = 31 * result + (if (select) 1 else 0)
			result = 31 * result + (if (fail) 1 else 0)
			result = 31 * result + msg.hashCode()
			result = 31 * result + (if (checked) 1 else 0)
			return result
		}

		override fun toString(): String {
			return "PhotoBean(path=$path, select=$select, fail=$fail, msg=$msg, checked=$checked)"
		}

		companion object {
			/**
			 * Exposes CREATOR as a static field, which is where Parcelable unmarshalling looks it
			 * up.
			 */
			@JvmField
			val CREATOR = object : Parcelable.Creator<PhotoBean> {
				override fun createFromParcel(parcel: Parcel): PhotoBean {
					return PhotoBean(parcel)
				}

				override fun newArray(size: Int): Array<PhotoBean?> {
					return arrayOfNulls(size)
				}
			}
		}
	}
}
