package com.tencent.gallerymanager.babyalbum.data.feed;

import java.util.Calendar;

/**
 * Turns a photo's time into the baby's age at that time ("1岁2个月3天"), counted from the account's
 * birthday (epoch milliseconds; the type only says which calendar the user picked it in).
 */
public class BabyAgeLabeler {
    private long birthday;
    private int birthdayType;

    public void setBirthday(long birthday, int birthdayType) {
        this.birthday = birthday;
        this.birthdayType = birthdayType;
    }

    /**
     * Empty when no birthday is set or the time lies before it.
     */
    public String getAgeLabel(long timeMillis) {
        if (birthday <= 0 || timeMillis < birthday) {
            return "";
        }
        Calendar born = Calendar.getInstance();
        born.setTimeInMillis(birthday);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(timeMillis);
        int years = at.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        int months = at.get(Calendar.MONTH) - born.get(Calendar.MONTH);
        int days = at.get(Calendar.DAY_OF_MONTH) - born.get(Calendar.DAY_OF_MONTH);
        if (days < 0) {
            months--;
            Calendar prev = (Calendar) at.clone();
            prev.add(Calendar.MONTH, -1);
            days += prev.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        if (months < 0) {
            years--;
            months += 12;
        }
        if (years == 0 && months == 0 && days == 0) {
            return "出生";
        }
        StringBuilder sb = new StringBuilder();
        if (years > 0) {
            sb.append(years).append("岁");
        }
        if (months > 0) {
            sb.append(months).append("个月");
        }
        if (days > 0) {
            sb.append(days).append("天");
        }
        return sb.toString();
    }
}
