/*
 * Records named timestamps in one static list, but only in debug builds, and logs them at error
 * level. Each tag can then be read with its elapsed time since every earlier tag. Nothing here
 * clears the list, so entries from all calls accumulate.
 */
package com.beldanex.fans.util;

import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.foundation.logger.LogManager;
import com.beldanex.fans.foundation.logger.Logger;

import java.util.LinkedList;
import java.util.List;

public class PerTimeUtil {

    private static final Logger logger = LogManager.getLogger(PerTimeUtil.class);
    public static List<TimeCalcModel> timeCalc = new LinkedList<>();

    public static void addTimeTag(String tag) {
        if (!BaseUtil.isDebug) {
            return;
        }

        TimeCalcModel model = new TimeCalcModel();
        model.tag = tag;
        model.time = System.currentTimeMillis();

        timeCalc.add(model);
        // Runs after the add, so the list includes the new model: tags A at 100 and B at 250 give
        // B the distances A:150 and B:0.
        for (int j = 0; j < timeCalc.size(); j++) {
            TimeCalcModel jModel = new TimeCalcModel();
            jModel.tag = timeCalc.get(j).tag;
            jModel.timeDistance = model.time - timeCalc.get(j).time;
            model.distanceTime.add(jModel);
        }
    }

    public static void printTimeTag() {
        if (!BaseUtil.isDebug) {
            return;
        }
        for (int i = 0; i < timeCalc.size(); i++) {
            TimeCalcModel calcModel = timeCalc.get(i);
            logger.error("Start Node: " + calcModel.tag + " StartTime: " + calcModel.time);

            for (TimeCalcModel detail : calcModel.distanceTime) {
                logger.error("Distance tag: " + detail.tag + " time: " + detail.timeDistance);
            }

            logger.error("End Node: " + calcModel.tag);
        }

    }

    /**
     * Serves both as a recorded node and as a distance entry; distance entries set only tag and
     * timeDistance.
     */
    static class TimeCalcModel {
        // current time tag
        String tag;
        // current time
        long time;
        // distance between time tag and other node  pre value
        List<TimeCalcModel> distanceTime = new LinkedList<>();
        // pre tag time used value
        long timeDistance;
    }


}
