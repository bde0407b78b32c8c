/*
 * Builds a location fix, converts it with MPLocation.create and writes it to a parcel. It then
 * rewinds the parcel, reads it back through CREATOR and compares latitude, longitude and city.
 */
package com.alipay.mobile.mpaas;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.map.model.geocode.ReGeocodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A fix taken over from the location SDK survives a trip through a parcel. */
@RunWith(RobolectricTestRunner.class)
public class MPLocationTest {

    @Test
    public void fixIsCarriedThroughAParcel() {
        LBSLocation fix = new LBSLocation() {
            {
                latitude = 30.27;
                longitude = 120.15;
                city = "Hangzhou";
                locationtime = 1700000000000L;
                reGeocodeResult = new ReGeocodeResult("West Lake");
            }
        };
        Parcel parcel = Parcel.obtain();
        MPLocation.create(fix).writeToParcel(parcel, 0);
        // Reading starts at the current data position, which is at the end after writing; without
        // the rewind to 0, the creator would read past the written data.
        parcel.setDataPosition(0);
        MPLocation back = MPLocation.CREATOR.createFromParcel(parcel);

        // A delta of 0 requires exactly the same double values.
        assertEquals(30.27, back.getLatitude(), 0);
        assertEquals(120.15, back.getLongitude(), 0);
        assertEquals("Hangzhou", back.getCity());
    }
}
