/*
 * Collects the URL path templates of the REST interface as nested constant interfaces for the
 * container root, the registry, a single service and a single job. A template in braces names a
 * path variable followed by a regular expression. For service and jobid, the expression matches
 * any run of characters other than ':' and '/'. Job paths are built on the service base path, and
 * actions such as wait, reset and cancel are added after a colon.
 */
package de.dfki.sds.servicia.rest;

/**
 * Interface definition
 *
 */
public interface ServiciaRest {

    public static interface Path {

        public static interface ServiceContainer {

            public static final String BASE_PATTERN = "/";
        }

        public static interface Registry {

            public static final String BASE_PATTERN = "/registry";
        }

        /**
         * Concerning a single service
         *
         */
        public static interface Service {

            public static final String SERVICE_NAME_PATTERN = "{service: [^:/]+}";
            public static final String SERVICE_NAME = "service";

            public static final String START = "";

            public static final String BASE_PATTERN = "/" + SERVICE_NAME_PATTERN;

            public static final String RESET = ":reset";
            /**
             * Expands to "/{service: [^:/]+}:wait", which matches for example "/demo:wait" for a
             * service named demo.
             */
            public static final String WAIT = BASE_PATTERN + ":wait";
            public static final String WAIT_NO_SERVICE = "/:wait";
        }

        /**
         * Concerning a single job
         *
         */
        public static interface Job {

            public static final String JOB_ID_PATTERN = "{jobid: [^:/]+}";
            public static final String JOB_ID = "jobid";

            /**
             * Used to build a job URL from the service URL when no self link is given. Replacing
             * JOB_ID_PATTERN with "42" gives "/job/42".
             */
            public static final String FALLBACK_BASE_PATTERN = "/job/" + JOB_ID_PATTERN;

            /**
             * For service "s" and job "42" this matches "/s/job/42", and FULL_CANCEL matches
             * "/s/job/42:cancel".
             */
            public static final String BASE_PATTERN = Service.BASE_PATTERN + "/job/" + JOB_ID_PATTERN;
            public static final String CANCEL_APPENDIX = ":cancel";
            public static final String FULL_CANCEL = BASE_PATTERN + CANCEL_APPENDIX;

            /**
             * Sub-paths relative to the job base path. INFO is empty, so it refers to the job base
             * path itself.
             */
            public static final String INFO = "";
            public static final String RESULT = "/result";
            public static final String ERROR = "/error";
            public static final String LOG = "/log";
            public static final String STATE = "/state";
            public static final String FEEDBACK = "/feedback";
        }
    }
}
