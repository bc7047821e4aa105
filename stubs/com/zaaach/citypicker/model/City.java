/* Stand-in for CityPicker's com.zaaach.citypicker.model.City (com.zaaach:citypicker, not served here): a city in the picker. */
package com.zaaach.citypicker.model;

public class City {
    private final String name;

    public City(String name, String province, String code) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
