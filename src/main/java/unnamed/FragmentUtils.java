/*
 * Adds, shows, hides, pops and finds support-library fragments, keyed by the fragment's class
 * name. Every change goes through commit, which runs the transaction at once, so the lookups
 * (getVisibleFragment, getLastFragment, getBackStackFragments) read the state the last call left.
 * The back-stack name and the tag are the same string, which is how getBackStackFragments and
 * popTo turn stack entries back into fragments. Two fragments of one class share a tag, so lookups
 * by tag cannot tell them apart.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragments are tagged with their class name, and one added to the back stack is entered under
 * that name. Every transaction runs at once, so the state read right after a call is current.
 * Fragments outside a container (e.g. Glide's) are never the visible or last fragment.
 */
public class FragmentUtils {

    public static void addFragment(FragmentManager fm, Fragment fragment, int containerViewId, boolean isHide, boolean isAddStack) {
        // The same string serves as tag and as back-stack name; findFragment, popTo and
        // getBackStackFragments all depend on that.
        String tag = fragment.getClass().getName();
        FragmentTransaction transaction = fm.beginTransaction().add(containerViewId, fragment, tag);
        if (isHide) {
            // Hide is in the same transaction as add, so the fragment is never shown between the
            // two steps.
            transaction.hide(fragment);
        }
        if (isAddStack) {
            transaction.addToBackStack(tag);
        }
        // Runs the transaction now, not at the next main-loop pass, so a lookup right after this
        // call sees the new fragment.
        commit(fm, transaction);
    }

    public static void showFragment(Fragment fragment) {
        FragmentManager fm = fragment.getFragmentManager();
        commit(fm, fm.beginTransaction().show(fragment));
    }

    /**
     * Shows the fragment again, e.g. the one a popTo returned to.
     */
    public static void refreshFragment(Fragment fragment) {
        showFragment(fragment);
    }

    public static void hideFragment(Fragment fragment) {
        FragmentManager fm = fragment.getFragmentManager();
        commit(fm, fm.beginTransaction().hide(fragment));
    }

    public static void switchFragment(Fragment show, Fragment hide) {
        FragmentManager fm = show.getFragmentManager();
        commit(fm, fm.beginTransaction().show(show).hide(hide));
    }

    public static void popFragment(FragmentManager fm) {
        // Pops the top entry synchronously; when the stack is empty it pops nothing and the
        // returned false is dropped.
        fm.popBackStackImmediate();
    }

    public static void popTo(FragmentManager fm, Class<? extends Fragment> popClass, boolean isIncludeSelf) {
        // With flag 0 every entry above the named one is popped and the named one stays; INCLUSIVE
        // pops the named entry too. If no entry has that name, nothing is popped.
        fm.popBackStackImmediate(popClass.getName(), isIncludeSelf ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
    }

    public static Fragment findFragment(FragmentManager fm, Class<? extends Fragment> findClass) {
        // Relies on the tag given in addFragment; a fragment added some other way is not found and
        // null comes back.
        return fm.findFragmentByTag(findClass.getName());
    }

    /**
     * A copy of the added fragments in the order they were added.
     */
    public static List<Fragment> getAddedFragments(FragmentManager fm) {
        // The copy lets callers change the list without touching the manager's own list.
        return new ArrayList<>(fm.getFragments());
    }

    /**
     * The fragments entered in the back stack, oldest first.
     */
    public static List<Fragment> getBackStackFragments(FragmentManager fm) {
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            // Each entry's name is a class-name tag, so it maps back to a fragment; an entry whose
            // fragment is already gone is skipped, so the list can be shorter than the entry
            // count.
            Fragment fragment = fm.findFragmentByTag(fm.getBackStackEntryAt(i).getName());
            if (fragment != null) {
                fragments.add(fragment);
            }
        }
        return fragments;
    }

    /**
     * The shown fragment: the last one added to a container that is not hidden, or null.
     */
    public static Fragment getVisibleFragment(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            // An id of 0 means no container, which keeps fragments added without a view (such as
            // Glide's) out; walking from the end gives the most recently added match.
            if (fragment.getId() != 0 && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    public static Fragment getTopFragment(FragmentManager fm) {
        return getVisibleFragment(fm);
    }

    public static Fragment getCurrentFragment(FragmentManager fm) {
        return getVisibleFragment(fm);
    }

    /**
     * The last fragment added to a container, shown or hidden, or null. After a pop this is the
     * fragment that was below the popped one.
     */
    public static Fragment getLastFragment(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            // Same container test as getVisibleFragment, but hidden fragments also count.
            if (fragments.get(i).getId() != 0) {
                return fragments.get(i);
            }
        }
        return null;
    }

    public static Fragment getPreviousFragment(FragmentManager fm) {
        return getLastFragment(fm);
    }

    private static void commit(FragmentManager fm, FragmentTransaction transaction) {
        // Allowing state loss lets the commit go through even after the host has saved its state,
        // where a plain commit would throw.
        transaction.commitAllowingStateLoss();
        // This is what makes the change visible at once to the lookups above.
        fm.executePendingTransactions();
    }
}
