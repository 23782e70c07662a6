package com.jalnelin.android.model.user.activity;

import com.jalnelin.android.model.repository.UserRepository;
import com.jalnelin.android.repository.JalneLinRepository;
import com.jalnelin.android.repository.RestOfApiRepository;

public class UserActivityFactory {

    /**
     * @param needsBookSelection true when the project lets the user pick categories (passed by the
     *                           consent screen)
     */
    public static UserActivity createUserActivity(UserRepository userRepository, JalneLinRepository jalneLinRepository,
                                                  RestOfApiRepository restOfApiRepository, boolean needsBookSelection) {
        return new UserActivity(userRepository, jalneLinRepository, restOfApiRepository, needsBookSelection);
    }
}
