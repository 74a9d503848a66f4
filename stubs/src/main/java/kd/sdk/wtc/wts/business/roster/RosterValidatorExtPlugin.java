// Stand-in for Kingdee Cosmic kd.sdk.wtc.wts.business.roster.RosterValidatorExtPlugin, written from the project's callers.
package kd.sdk.wtc.wts.business.roster;

/** Extension point: extra checks on rosters about to be saved; failures go into the event's result. */
public interface RosterValidatorExtPlugin {

    default void onValidate(OnRosterValidatorEvent event) {
    }
}
