/*
 * Reuses SwitchUserTextWatcher, so edits to the password field run the same OK check.
 */
package com.jallaren.antivirus.contact;

/**
 * The password field's watcher: the same check as the user field's.
 */
class SwitchPasswordTextWatcher extends SwitchUserTextWatcher {
    SwitchPasswordTextWatcher(ContactAccountSwitch screen) {
        super(screen);
    }
}
