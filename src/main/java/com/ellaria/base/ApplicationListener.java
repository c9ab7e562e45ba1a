package com.ellaria.base;

public final class ApplicationListener {
    /**
     * tag carries the status code; result carries the payload or error text.
     */
    public static interface OnPostExecutedListener {
        public void postExecuted(int tag, Object result);
    }
}
