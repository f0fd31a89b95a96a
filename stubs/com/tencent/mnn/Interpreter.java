// Stand-in for the MNN inference engine (com.tencent.mnn.Interpreter): the native engine is not shipped, so no model
// loads (createInterpreter answers null) and callers take their "no detector" path.
package com.tencent.mnn;

public class Interpreter {
    public static final Factory factory = new Factory();

    public static class Factory {
        /** Loads a model file into an interpreter; null: no engine. */
        public Interpreter createInterpreter(String modelPath) {
            return null;
        }
    }

    public Session createSession(ScheduleConfig config) {
        return null;
    }

    public void release() {
    }

    public static class ScheduleConfig {
        public int numThreads;
        public int forwardType;

        public void setNumThreads(int numThreads) {
            this.numThreads = numThreads;
        }

        public void setForwardType(int forwardType) {
            this.forwardType = forwardType;
        }
    }

    public static class Session {
        public Tensor getInput(String name) {
            return null;
        }

        public Tensor getOutput(String name) {
            return null;
        }

        public void run() {
        }

        public void reshape() {
        }

        public void release() {
        }

        public static class Tensor {
            private int[] shape;

            public int[] getShape() {
                return shape;
            }

            public void resize(int[] dims) {
                this.shape = dims;
            }

            public float[] getFloatData() {
                return null;
            }
        }
    }
}
