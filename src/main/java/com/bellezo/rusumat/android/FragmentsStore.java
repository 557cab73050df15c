/*
 * A process-wide registry of fragment stacks keyed by section id. getFragments creates and stores
 * an empty stack the first time a key is asked for. After that it returns that same mutable stack
 * until setFragments replaces it.
 */
package com.bellezo.rusumat.android;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class FragmentsStore {

    private static Map<String, Stack<Fragment>> mFragments = new HashMap<>();

    public static Stack<Fragment> getFragments(String sectionId) {
        Stack<Fragment> fragments = mFragments.get(sectionId);
        if (fragments == null) {
            fragments = new Stack<>();
            mFragments.put(sectionId, fragments);
        }
        return fragments;
    }

    public static void setFragments(String key, Stack<Fragment> fragments) {
        mFragments.remove(key);
        mFragments.put(key, fragments);
    }
}
