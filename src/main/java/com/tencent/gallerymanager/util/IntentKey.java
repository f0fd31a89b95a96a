/*
 * Lets an Intent and a request code act together as a hash key compared by value. equals compares
 * action, type, package, data string, request code and categories, and hashCode hashes the same
 * fields. Extras, component and flags play no part, so intents that differ only in those map to
 * one key.
 */
package com.tencent.gallerymanager.util;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

/**
 * Intent与requestCode共同作为键，既需要做Intent的对比,也要包含requestCode
 */
class IntentKey {
    Intent intent;
    int requestCode;

    public IntentKey(Intent intent, int requestCode) {
        this.intent = intent;
        this.requestCode = requestCode;
    }

    @Override
    public boolean equals(@Nullable Object obj) {//仿写Intent同类规则
        if (obj instanceof IntentKey) {
            // If either key's intent is null, the result is false.
            if (intent != null) {
                IntentKey target = (IntentKey) obj;
                if (target.intent != null) {
                    if (TextUtils.equals(intent.getAction(), target.intent.getAction()) && target.requestCode == this.requestCode &&
                            TextUtils.equals(intent.getType(), target.intent.getType()) && TextUtils.equals(
                            intent.getPackage(),
                            target.intent.getPackage()) && TextUtils.equals(intent.getDataString(),
                            target.intent.getDataString())) {//先对比常用字段
                        // 对比无序集合Set
                        Set<String> ca1 = intent.getCategories();
                        Set<String> ca2 = target.intent.getCategories();
                        // Two null category sets count as equal here, but one null and one empty
                        // set do not.
                        if (ca1 == ca2) {
                            return true;
                        } else if (ca1 != null && ca2 != null && ca1.size() == ca2.size()) {
                            // With equal sizes, finding every element of ca2 in ca1 proves the
                            // sets equal regardless of order, so {A, B} matches {B, A}.
                            for (String a : ca2) {
                                boolean contains = false;
                                Iterator<String> iterator = ca1.iterator();
                                while (iterator.hasNext()) {
                                    if (TextUtils.equals(a, iterator.next())) {
                                        contains = true;
                                        break;
                                    }
                                }
                                if (!contains) {
                                    return false;
                                }
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // intent must be non-null here. Set.hashCode sums element hashes, so category order does
        // not change the hash, which matches equals.
        return Objects.hash(intent.getAction(), intent.getPackage(), intent.getType(), intent.getDataString(),
                intent.getCategories(), requestCode);
    }
}
