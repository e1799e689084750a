/*
 * Saves the login moment as a yyyy-MM-dd HH:mm:ss string in SharedPreferences and later checks it
 * against a validity window measured in days. Both methods must keep the same pattern, since the
 * check parses the stored string with it.
 */
package com.bellerel.fastorder.Utils;

import com.bellerel.fastorder.Utils.Date.DateUnit;
import com.bellerel.fastorder.Utils.Date.DateUtils;

import java.util.Date;

import org.xutils.common.util.LogUtil;

/**
 * 登录时间工具类
 */
public class LoginTimeUtil {

    /**
     * 用户登录是否仍在有效期内（未过期返回true）
     * @param days
     * @return
     */
    public static boolean isExpired(int days) {
        if (!StringUtils.isEmpty(SharedPreferencesUtil.getData("login_time", ""))) {
            Date nowTime = new Date(System.currentTimeMillis());
            Date lastTime = DateUtils.createDate(SharedPreferencesUtil.getData("login_time", ""), "yyyy-MM-dd HH:mm:ss");
            // Example: with days = 7 and a stored time of noon, the expiry falls seven days later
            // at noon. Only a current time past that instant returns false; a current time exactly
            // equal to it still counts as valid.
            Date expireTime = DateUtils.datePlus(lastTime, DateUnit.DAY,days);
            if (expireTime.before(nowTime)) {
                LogUtil.i("用户登录已过期");
                return false;
            } else {
                LogUtil.i("用户登录未过期");
                return true;
            }
        } else {
            LogUtil.i("用户没有登录过");
            return false;
        }
    }

    /**
     * 保存登录时间
     */
    public static void saveLoginTime() {
        Date nowTime = new Date(System.currentTimeMillis());
        String loginTime = DateUtils.dateToString(nowTime,"yyyy-MM-dd HH:mm:ss");
        SharedPreferencesUtil.putData("login_time", loginTime);
        LogUtil.e("本次登录时间：" + loginTime);
    }
}
