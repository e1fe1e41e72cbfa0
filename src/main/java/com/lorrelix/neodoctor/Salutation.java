package com.lorrelix.neodoctor;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A doctor's salutations, keyed by the gender strings "male" and "female".
 */
public class Salutation implements Serializable {
    private int id;
    private int idDoctor;
    public HashMap<String, String> genderToValueHashMap = new HashMap<>();

    public Salutation() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdDoctor(int idDoctor) {
        this.idDoctor = idDoctor;
    }
}
