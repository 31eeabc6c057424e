package com.selrarex.math;

/**
 * ELMAT - Elementary matrices and matrix manipulation
 *
 *   Elementary matrices
 */
public final class Elmat {
 
    /**
     * Logarithmically spaced vector.
     * <p/>
     * Generates n logarithmically equally spaced points from minDec to maxDec,
     * both included.
     * <p/>
     *
     * @param minDec Lower bound.
     * @param maxDec Upper bound.
     * @param n      Number of points to generate.
     * @return logarithmically spaced vector.
     */
    public static double[] logSpace(final int n, final double minDec, final double maxDec) {
        double[] logSpace;
        int i;
        double minLog10;
        double maxLog10;

        minLog10 = Math.log10(minDec);
        maxLog10 = Math.log10(maxDec);

        // The logs above are computed first, but invalid bounds throw before they are used.
        if (n <= 1) {
            throw new IllegalArgumentException("At least 2 points are necessary");
        }

        // minDec must be positive and maxDec strictly greater than minDec.
        if ((minDec <= 0.0) || ((maxDec - minDec) <= 0)) {
            throw new IllegalArgumentException("Invalid initial or final times");
        }
        logSpace = new double[n];
        logSpace[0] = minDec;

        // Interior points only, e.g. n=3, minDec 1, maxDec 100: i=2 gives 10^(0 + 1*2/2) = 10, so
        // {1, 10, 100}.
        for (i = 2; i <= (n - 1); i++) {
            logSpace[i - 1] =
                    Math.pow(10, (1.0 * minLog10 + (1.0 * i - 1.0) * (1.0 * maxLog10 - 1.0 * minLog10) / (1.0 * n - 1.0)));
            // Clamping keeps rounding from pushing an interior point outside [minDec, maxDec].
            if (logSpace[i - 1] <= minDec) {
                logSpace[i - 1] = minDec;
            }
            if (logSpace[i - 1] >= maxDec) {
                logSpace[i - 1] = maxDec;
            }
        }
        // After the loop i equals n, so this sets the last slot exactly to maxDec; for n=2 the
        // loop never runs and slot 1 is set here.
        logSpace[i - 1] = maxDec;


        return logSpace;

    }
}
