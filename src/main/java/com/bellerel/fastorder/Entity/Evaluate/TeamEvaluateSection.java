package com.bellerel.fastorder.Entity.Evaluate;

import java.util.ArrayList;
import java.util.List;

/**
 * The evaluations loaded so far for one level filter (0 is all, 1 to 5 are stars).
 */
public class TeamEvaluateSection {

    private int level;

    private List<TeamEvaluateDto> evaList;

    public TeamEvaluateSection(int level) {
        this.level = level;
        evaList = new ArrayList<TeamEvaluateDto>();
    }

    public List<TeamEvaluateDto> getEvaList() {
        return evaList;
    }
}
