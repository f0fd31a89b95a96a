/*
 * Holds one feedback form field parsed from a "title;key;options;value" string, which toString
 * writes back in the same shape. An empty options part gives an EDIT field, or a BUTTON field when
 * the key contains "btn_". Colon-separated options give a SPINNER whose value is an option index.
 * Empty text travels as the marker "None".
 */
package com.tencent.ailenhu.feedbackassist.model;

import java.util.ArrayList;

import app.logging.LogHelper;

public class FeedbackItem {

    public ItemType type;
    public String key;
    public String value;
    public String title;
    public ArrayList<String> options = new ArrayList<>();

    public FeedbackItem(String model) {
        if (model != null && !model.equals("")) {
            try {
                String[] splitArr;
                splitArr = model.split(";");
                // Any part count other than four leaves type and the text fields null.
                // String.split drops trailing empty parts, so "a;b;;" yields only two, which is
                // why empty fields are written as "None".
                if (splitArr.length == 4) {
                    if (convertEmptyMarker(splitArr[2]).equals("")) {
                        title = convertEmptyMarker(splitArr[0]);
                        key = convertEmptyMarker(splitArr[1]);
                        value = convertEmptyMarker(splitArr[3]);
                        if (key.contains("btn_")) {
                            this.type = ItemType.BUTTON;
                        }
                        else{
                            this.type = ItemType.EDIT;
                        }
                    } else {
                        this.type = ItemType.SPINNER;
                        title = convertEmptyMarker(splitArr[0]);
                        key = convertEmptyMarker(splitArr[1]);
                        value = convertEmptyMarker(splitArr[3]);
                        // Options are taken raw, without the None conversion: "Low:High" gives
                        // [Low, High].
                        String[] options= splitArr[2].split(":");
                        for (int i = 0; i < options.length; i++) {
                            String option = options[i];
                            this.options.add(option);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                LogHelper.logWarning("Feedback-error","出现解析异常问题");
            }
        }

    }

    /**
     * Swaps "" and "None" both ways and keeps other text, so applying it twice restores the input.
     */
    private String convertEmptyMarker(String raw) {
        return raw.equals("") ? "None" :( raw.equals("None") ? "" : raw);
    }

    /**
     * [A, B] becomes [X, A, B], so a SPINNER value index set before the call now picks a different
     * option.
     */
    public void addOption(String option) {
        ArrayList<String> backup = (ArrayList<String>) options.clone();
        options.clear();
        options.add(option);
        options.addAll(backup);
    }

    //收集输入内容与选择的信息
    public String toKeyValue() {
        // A SPINNER value must parse to an index into options: [Low, High] with value "1" gives
        // "key:High". Other types give the key plus the trimmed value.
        return this.type == ItemType.SPINNER ? key + ":" + options.get(Integer.parseInt(value)) :
                key + ":" + value.trim();
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        String optionsValue = "";
        for (String option : options) {
            if (optionsValue.equals(""))
                optionsValue = option;
            else
                optionsValue += ":" + option;
        }

        return convertEmptyMarker(title) + ";" + convertEmptyMarker(key) + ";" + convertEmptyMarker(optionsValue) + ";" + convertEmptyMarker(value);
    }

}
