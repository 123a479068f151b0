/*
 * A Glide target that turns a loaded image into a circular placemark at a provider address. It
 * adds the placemark to the map fragment's shop address collection, attaches the fragment as its
 * tap listener and records it in the fragment's provider list. A selected address gets a border in
 * the accent colour. onLoadCleared does nothing, so placemarks already added stay on the map.
 */
package com.veltalix.demorestaurant.ui.other.maps.yandex

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.drawable.Drawable

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.util.MediaTools
import com.veltalix.demorestaurant.util.createBitmapWithBorder
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import com.veltalix.demorestaurant.util.ui.dp
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.map.RotationType
import com.yandex.runtime.image.ImageProvider

class ProviderAddressMarkerTarget(
    private val isSelected: Boolean,
    private val map: FragmentYMap,
    private val address: ProviderAddress,
) :
    CustomTarget<Bitmap>() {


    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // The image is scaled to a fixed 90×90 pixels, whatever the density, before it is cropped
        // to a circle. The false flag turns filtering off.
        val customResource = Bitmap.createScaledBitmap(resource, 90, 90, false)
        var newBitmap: Bitmap? = MediaTools.getCircleBitmap(customResource)

        if (isSelected) {
            newBitmap = newBitmap?.createBitmapWithBorder(3.dp,
                map.context?.getColorFromAttr(R.attr.accent_bg) ?: 0
            )
        }


        val iconStyle = IconStyle()
        // A centre anchor puts the middle of the circle on the coordinate, and NO_ROTATION keeps
        // the icon upright.
        iconStyle.anchor = PointF(0.5f, 0.5f)
        iconStyle.rotationType = RotationType.NO_ROTATION

        val point = Point(address.location.latitude, address.location.longitude)

        // If the collection is null, no placemark is created, and nothing is tagged or recorded.
        val placeMark = map.shopAddressCollection?.addPlacemark(
            point,
            ImageProvider.fromBitmap(newBitmap),
            iconStyle
        )

        placeMark?.apply {
            // The tag carries the address id, so id 42 gives "PROVIDER_ID_42".
            userData = "PROVIDER_ID_${address.addressId}"
            addTapListener(map)
            map.providerAddressList.add(this)
        }

    }

    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
