/*
 * Gson target for the services call. The "serviceslist" array becomes Service items, each holding
 * an id and a name as strings, and the list stays null if the field is absent.
 */
package com.talneria.driver.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Servicelistresponse {

    @SerializedName("serviceslist")
    private List<Service> serviceslist;

    public List<Service> getServiceslist() {
        return serviceslist;
    }

    public static class Service {
        @SerializedName("id")
        private String id;
        @SerializedName("name")
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
