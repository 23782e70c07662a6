/*
 * Holds the user's first name as the profile node of the uploaded snapshot.
 */
package com.jalnelin.android.service.firebase;

class ProfileDTO {

    private String name;

    @SuppressWarnings("unused")
    public ProfileDTO() {

    }

    public ProfileDTO(String name) {
        this.name = name;
    }

    @SuppressWarnings("unused")
    public String getName() {
        return name;
    }

}
