/*
 * Exposes boolean resource ids under the res package, one field per R.bool entry of the same name.
 * A field is the resource id, not the flag itself; the true/false value comes from reading that id
 * through the Resources API at run time.
 */
package res;

import com.quanenia.mtroboassessment.R;

/**
 * Boolean resource ids the app reads, one field per resource of the same name.
 */
public final class BoolRes {
    /**
     * Several names here look alike but are separate resources with separate values. The three
     * crash-handler flags, the debug variants and the logging variants are examples. Turning a
     * behaviour on means setting the exact resource the relevant code reads; changing a similarly
     * named one has no effect on it.
     */
    public static final int crash_handler_enabled = R.bool.crash_handler_enabled;
    public static final int debug = R.bool.debug;
    public static final int debug_enabled = R.bool.debug_enabled;
    public static final int debug_logging = R.bool.debug_logging;
    public static final int default_force_register = R.bool.default_force_register;
    public static final int enable_crash_handler = R.bool.enable_crash_handler;
    public static final int enable_debug_log = R.bool.enable_debug_log;
    public static final int enable_logging = R.bool.enable_logging;
    public static final int enableCrashHandler = R.bool.enableCrashHandler;
    public static final int enableLogs = R.bool.enableLogs;
    public static final int has_dashboard = R.bool.has_dashboard;
    public static final int is_crash_reporting_active = R.bool.is_crash_reporting_active;
    public static final int is_debug = R.bool.is_debug;
    public static final int is_large_screen = R.bool.is_large_screen;
    public static final int is_testomania_enabled = R.bool.is_testomania_enabled;
    public static final int isDebug = R.bool.isDebug;
    public static final int loggingEnabled = R.bool.loggingEnabled;
    public static final int prefill_security_credentials = R.bool.prefill_security_credentials;
    public static final int screenshots_allowed = R.bool.screenshots_allowed;
    public static final int sending_error_report = R.bool.sending_error_report;
    public static final int ssl_enabled = R.bool.ssl_enabled;
    /**
     * use_local_config and use_local_json are likewise two independent flags.
     */
    public static final int use_local_config = R.bool.use_local_config;
    public static final int use_local_json = R.bool.use_local_json;
}
