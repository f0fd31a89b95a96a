/*
 * Named, prioritized task that runs a Kotlin function once all its attached conditions hold.
 * Conditions come from the varargs constructor or chained addCondition calls. The action is
 * replaced through setAction. Identity depends only on name and priority.
 */
package com.tencent.gallerymanager.starter.task;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class TaskItem
        implements Task {
    private final String name;
    /**
     * Checked in insertion order by isMet. Items can be added after construction, so the result of
     * isMet can change.
     */
    private final List<Condition> conditions;
    private final int priority;
    /**
     * Defaults to EmptyAction, so run does nothing until setAction is called.
     */
    private Function0<Unit> action;
    /**
     * False unless one of the longer constructors sets it.
     */
    private boolean main;

    /**
     * Returns this so calls can be chained, for example new TaskItem("x",
     * 1).addCondition(a).addCondition(b).
     */
    public final TaskItem addCondition(Condition scheduled) {
        Intrinsics.checkNotNullParameter(scheduled, "scheduled");
        conditions.add(scheduled);
        return this;
    }

    public final String getName() {
        return name;
    }

    public final TaskItem setAction(Function0<Unit> runnable) {
        Intrinsics.checkNotNullParameter(runnable, "runnable");
        action = runnable;
        return this;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void run() {
        action.invoke();
    }

    @Override
    public String toString() {
        // Evaluates every condition, so each call to toString also runs isMet on them.
        return "name:" + name + ", main:" + main + ", priority:" + priority + ", scheduled:" + isMet();
    }

    public TaskItem(String name, int priority) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        this.priority = priority;
        this.conditions = new ArrayList();
        action = EmptyAction.INSTANCE;
    }

    public TaskItem(String name, int priority, boolean main) {
        this(name, priority);
        Intrinsics.checkNotNullParameter(name, "name");
        this.main = main;
    }

    public TaskItem(String name, int priority, boolean main, Condition... schedules) {
        this(name, priority, main);
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(schedules, "schedules");
        // An empty varargs array leaves the condition list empty, so isMet returns true.
        if (!(schedules.length == 0)) {
            CollectionsKt.addAll(conditions, schedules);
        }
    }

    @Override
    public boolean isMainThread() {
        return main;
    }

    @Override
    public boolean isMet() {
        // Stops at the first unmet condition. With no conditions the task counts as ready.
        for (Condition condition : conditions) {
            if (!condition.isMet()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object object) {
        boolean b;
        if (this != object) {
            b = false;
            if (object instanceof TaskItem) {
                TaskItem obj = (TaskItem) object;
                // Conditions, action and the main flag are ignored, so two items with the same
                // name and priority are equal and a hash set keeps only one of them.
                if (Intrinsics.areEqual(name, obj.name) && priority == obj.priority) {
                    b = true;
                }
            }
        } else {
            b = true;
        }
        return b;
    }

    @Override
    public int hashCode() {
        String name2 = this.name;
        // Matches equals. For example, name "a" (hash 97) with priority 2 gives 97*31+2 = 3009.
        return ((name2 != null ? name2.hashCode() : 0) * 31) + priority;
    }
}
