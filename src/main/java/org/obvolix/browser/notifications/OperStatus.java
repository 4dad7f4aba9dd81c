/*
 * Records which operation a notification reports on and whether it failed. Instances come only
 * from makeError and makeSuccess, because the constructor is private.
 */
package org.obvolix.browser.notifications;

public class OperStatus {
    /**
     * The codes are compile-time constants, so they can be read as
     * OperStatus.Operation.LOAD_SCRIPTS without any OperStatus instance. The manager compares them
     * through getOperation.
     */
    public class Operation{
        public final static int CONNECT_INTERNET = 1;
        public final static int LOAD_TRANSLATOR = 2;
        public final static int LOAD_SCRIPTS = 3;
        public final static int LOAD_SERVERS = 4;
        public final static int LOAD_TRANSLATOR_CORE = 5;
        public final static int TRANSLATE_TEXT = 6;
        public final static int TRANSLATOR_BLOCK = 7;
        public final static int PERMISSION_SD_ERROR = 20;
        public final static int OTHER = 0;
    }

    private boolean mIsError;
    private int mOperation;

    private OperStatus(){};

    public static OperStatus makeError(int operation){
        OperStatus newStatus = new OperStatus();
        newStatus.mOperation = operation;
        newStatus.mIsError = true;
        return newStatus;
    }

    public static OperStatus makeSuccess(int operation){
        OperStatus newStatus = new OperStatus();
        newStatus.mOperation = operation;
        newStatus.mIsError = false;
        return newStatus;
    }

    public int getOperation(){
        return mOperation;
    }

    public boolean isError(){
        return mIsError;
    }

    /**
     * Always the negation of isError.
     */
    public boolean isSuccess(){
        return !mIsError;
    }
}
