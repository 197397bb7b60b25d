package org.wellevia.task;

/**
 * A job that runs on a thread of its own and records its result and whether it has finished.
 */
public abstract class DefaultTask implements Runnable {

    private volatile int m_result;
    private volatile boolean m_finished;

    protected void setResult(int result) {
        m_result = result;
    }

    protected void setFinished(boolean finished) {
        m_finished = finished;
    }
}
