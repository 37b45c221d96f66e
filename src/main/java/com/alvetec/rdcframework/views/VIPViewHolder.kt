/*
 * RecyclerView view holders that, once per holder in `init`, look up their child views by id, cast
 * them to the widget types they expect, and style them from the shared `UISchema` (fonts, colours,
 * logo and regulatory images, button style). Every layout inflated for a holder must contain those
 * ids with matching widget types, or the cast in `init` throws. Binding data to the views is left
 * to the adapter. `IViewHolderClickHandler` lets holders report a click together with the item
 * position.
 */
package com.alvetec.rdcframework.views

import android.content.res.ColorStateList
import android.widget.ImageView
import android.widget.TextView
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.alvetec.rdcframework.R

/**
 * Has no members of its own; the holders are nested, not inner, so they can be built without an
 * instance of this class.
 */
class VIPViewHolder {

	/**
	 * Expects a layout with an `ImageView` under `error_image` and applies no schema styling.
	 */
	class ErrorImgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		var myImage: ImageView

		init {
			val viewImage = itemView.findViewById<View>(R.id.error_image)
			myImage = viewImage as ImageView
		}
	}

	/**
	 * The title and description get the schema body font, while the icon is left for the binder to
	 * fill in.
	 */
	class ErrorInfoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		var icon: ImageView
		var title: TextView
		var description: TextView

		init {
			val schema = UISchema.sharedInstance()
			val titleView = view.findViewById<View>(R.id.msg_title)
			title = titleView as TextView
			VIPViewUtils.setTypeface(title, schema.fontBody)
			val descriptionView = view.findViewById<View>(R.id.msg_description)
			description = descriptionView as TextView
			VIPViewUtils.setTypeface(description, schema.fontBody)
			val iconView = view.findViewById<View>(R.id.msg_icon)
			icon = iconView as ImageView
		}
	}

	/**
	 * The button font is replaced only when the schema defines `fontButton`; then the schema's
	 * `MaterialButton` style is applied on top.
	 */
	class ViewHolderButton(view: View) : RecyclerView.ViewHolder(view) {

		val button: MaterialButton

		init {
			val schema = UISchema.sharedInstance()
			val buttonView = view.findViewById<View>(R.id.button)

			button = buttonView as MaterialButton
			val typeface = schema.fontButton
			if (typeface != null) {
				button.setTypeface(typeface)
			}
			UISchema.sharedInstance().setMaterialButtonStyle(view.context,
				button, false)
		}
	}

	class ViewHolderFooterLogos(l : View) : RecyclerView.ViewHolder(l) {
		val mImageLogo : ImageView
		val mImageRegulatory : ImageView

		/**
		 * Visibility is set in both branches below, so the result depends only on the schema and
		 * never on the layout's default. For example, a null `bitmapLogo` gives `GONE`, which also
		 * removes the logo's space.
		 */
		init {
			val schema = UISchema.sharedInstance()

			val logoView = l.findViewById<View>(R.id.imageFooter)
			mImageLogo = logoView as ImageView
			val bitmapLogo = schema.bitmapLogo
			if (bitmapLogo != null) {
				mImageLogo.setImageBitmap(bitmapLogo)
				mImageLogo.visibility = View.VISIBLE
			}
			if (bitmapLogo == null) {
				mImageLogo.visibility = View.GONE
			}

			val regulatoryView = l.findViewById<View>(R.id.imageRegulatory)
			mImageRegulatory = regulatoryView as ImageView
			// The regulatory image is a resource id that may be absent; it is converted with
			// `toInt()` before use, and its content description is set only when an image is
			// shown.
			val id = schema.imageRegulatoryResourceId
			if (id != null) {
				mImageRegulatory.setImageResource(id.toInt())
				mImageRegulatory.contentDescription = schema.imageRegulatoryContentDescription
				mImageRegulatory.visibility = View.VISIBLE
			}
			if (id == null) {
				mImageRegulatory.visibility = View.GONE
			}
		}
	}

	/**
	 * The item view itself must be an `AppCompatTextView`; no child lookup is done.
	 */
	class ViewHolderLabel(view: View) : RecyclerView.ViewHolder(view) {

		val textLabel : AppCompatTextView

		init {
			textLabel = view as AppCompatTextView
			val schema = UISchema.sharedInstance()
			VIPViewUtils.setTypeface(textLabel, schema.fontBody)
			textLabel.setTextColor(schema.getColorTextPrimary(view.context))
		}
	}

	class ViewHolderSectionHeader(l : View) : RecyclerView.ViewHolder(l) {

		val textLabel : AppCompatTextView

		init {
			val headerView = l.findViewById<View>(R.id.textLabel)
			textLabel = headerView as AppCompatTextView
			val schema = UISchema.sharedInstance()
			VIPViewUtils.setTypeface(textLabel, schema.fontSectionHeader)
			// The header background colour goes on the whole row, not only on the label.
			l.setBackgroundColor(schema.getColorSectionHeaderBackground(l.context))
			textLabel.setTextColor(schema.getColorSectionHeaderLabel(l.context))
		}
	}

	/**
	 * The delete button takes the schema value colour for its text and, when button images are
	 * enabled, for its icon tint too.
	 */
	class ViewHolderSectionHeaderItem(view: View) : RecyclerView.ViewHolder(view) {

		val textLabel : AppCompatTextView
		val buttonDeleteItem : MaterialButton


		init {
			val headerView = view.findViewById<View>(R.id.textLabel)
			textLabel = headerView as AppCompatTextView
			val sectionHeaderDeleteButton = view.findViewById<View>(R.id.buttonDeleteItem)
			buttonDeleteItem = sectionHeaderDeleteButton as MaterialButton
			val schema = UISchema.sharedInstance()
			view.setBackgroundColor(schema.getColorSectionHeaderBackground(view.context))
			VIPViewUtils.setTypeface(textLabel, schema.fontSectionHeader)
			textLabel.setTextColor(schema.getColorSectionHeaderLabel(view.context))

			val typeface = schema.fontButton
			if (typeface != null) {
				buttonDeleteItem.setTypeface(typeface)
			}
			buttonDeleteItem.setTextColor(schema.getColorValue(view.context))
			// When the schema turns button images off, the icon is removed entirely rather than
			// hidden.
			if (!schema.showButtonImages) {
				buttonDeleteItem.setIcon(null)
			} else {
				// A `ColorStateList` whose only state set is empty matches every state. States
				// `[[]]` with colours `[c]` therefore tint the icon `c` whether it is pressed,
				// disabled or idle.
				val states = arrayOf(intArrayOf())
				val textColor = intArrayOf(schema.getColorValue(view.context))
				buttonDeleteItem.setIconTint(ColorStateList(states, textColor))
			}
		}
	}

	/**
	 * The view may be null; `position` is the item position the holder reports.
	 */
	interface IViewHolderClickHandler {
		fun onClick(view: View?, position: Int)
	}
}
