/*
 * Holds the pathway screens' shared selection state. Both fragments get it through the activity,
 * so the pathway id set in the grid, the skill id set on the path page, the cached description and
 * its expand flag outlive fragment replacement.
 */
package com.jalnelin.android.activity.paths;

import androidx.lifecycle.ViewModel;

public class PathwaysViewModel extends ViewModel {

    private long currentPathwaySelectedId;
    public String currentPathDescription;

    private long currentSkillSelectedId;
    /**
     * True while PathFragment shows the full description, false while it shows the preview.
     */
    public boolean isLongText = false;

    public long getCurrentPathwaySelectedId() {
        return currentPathwaySelectedId;
    }

    public long getCurrentSkillSelectedId() {
        return currentSkillSelectedId;
    }

    public void setCurrentPathwaySelectedId(long currentPathwaySelectedId) {
        this.currentPathwaySelectedId = currentPathwaySelectedId;
    }

    public void setCurrentSkillSelectedId(long currentSkillSelectedId) {
        this.currentSkillSelectedId = currentSkillSelectedId;
    }
}
