/* Stand-in for CityPicker's com.zaaach.citypicker.model.LocatedCity (com.zaaach:citypicker, not served here): the city the
 * device is in, shown first in the picker. */
package com.zaaach.citypicker.model;

public class LocatedCity extends City {
    public LocatedCity(String name, String province, String code) {
        super(name, province, code);
    }
}
