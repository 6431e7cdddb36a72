// Stand-in for part of Tencent's feedback SDK (com.tencent.feedback), which no registry serves:
// one item of a merged user action, a name and its value.
package com.tencent.feedback.common.item;

public class UserActionItem {

    private final String name;
    private final String value;

    public UserActionItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
