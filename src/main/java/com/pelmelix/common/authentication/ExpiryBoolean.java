/*
 * Picks a random non-square d from 101 to 1000, expands sqrt(d) as a continued fraction until a
 * remainder repeats, then takes the first convergent p/q with p at least 200 whose p²/q² lies
 * within 0.1% of d and on the side set by the constructor argument: below d when true, above it
 * when false. updateValues stores the pair and verify rechecks the size and closeness bounds,
 * throwing ExpiryException on failure, so the boolean is carried by which side of d the stored
 * fraction falls on.
 */
package com.pelmelix.common.authentication;

import android.os.SystemClock;

import java.lang.reflect.Array;
import java.security.SecureRandom;

import pelmelix.common.errors.ExpiryException;
import pelmelix.common.security.check.ClassChecker;
import pelmelix.common.utils.ClockUtil;

final class ExpiryBoolean
{
  /**
   * Numerator p and denominator q of the chosen convergent, written through updateValues.
   */
  private long convergentNum;
  private long convergentDen;
  /**
   * The random non-square d whose square root the convergent approximates.
   */
  private int nonSquare;
  
  ExpiryBoolean(boolean below)
  {
    ClassChecker.check(AuthKeyHolder.class);
    long uptime = SystemClock.uptimeMillis();
    long time = ClockUtil.getTime();
    long versionHash = System.getProperty("os.version", "wtf").hashCode();
    SecureRandom random = new SecureRandom(("" + uptime + time * versionHash).getBytes());
    int candidate;
    do
    {
      // nextInt(900) yields 0..899, so candidates run from 101 to 1000; squares such as 121 are
      // redrawn because their root has no infinite expansion.
      candidate = random.nextInt(900) + 101;
    } while (isPerfectSquare(candidate));
    nonSquare = candidate;
    int d = nonSquare;
    // partial quotients of the continued fraction of sqrt(d)
    int[] quotients = new int[100];
    double root = Math.sqrt(d);
    // Starts one below the double root and steps up while (floorRoot+1)² ≤ d, so floorRoot ends as
    // the exact integer floor even if Math.sqrt rounds up.
    int floorRoot = (int)root - 1;
    for (;;)
    {
      int next = floorRoot + 1;
      if (next * next > d) {
        break;
      }
      floorRoot++;
    }
    quotients[0] = floorRoot;
    if (floorRoot * floorRoot == d) {
      return;
    }
    // remainder as (fraction[1] + fraction[2] * sqrt(d)) / (fraction[3] + fraction[4] * sqrt(d))
    int[] fraction = new int[5];
    fraction[1] = 1;
    fraction[2] = 0;
    // Initial value is 1/(sqrt(d) - a0), the reciprocal of the first remainder; its floor is the
    // next quotient.
    fraction[3] = (-quotients[0]);
    fraction[4] = 1;
    int[][] seen = (int[][])Array.newInstance(Integer.TYPE, new int[] { 100, 5 });
    int periodStart = 0;
    int count = 1;
    int seenCount = 0;
    while (count < 100)
    {
      // Negating all four parts keeps the value and makes fraction[1] non-negative; with the gcd
      // division this gives each remainder one form, so repeats compare equal.
      if (fraction[1] < 0)
      {
        fraction[1] = (-fraction[1]);
        fraction[2] = (-fraction[2]);
        fraction[3] = (-fraction[3]);
        fraction[4] = (-fraction[4]);
      }
      int divisor = gcd(fraction[1], Math.abs(fraction[2]));
      divisor = gcd(divisor, Math.abs(fraction[3]));
      divisor = gcd(divisor, Math.abs(fraction[4]));
      if (divisor > 1)
      {
        fraction[1] /= divisor;
        fraction[2] /= divisor;
        fraction[3] /= divisor;
        fraction[4] /= divisor;
      }
      // stop once a remainder repeats: the expansion has become periodic
      periodStart = 0;
      while (periodStart < seenCount)
      {
        if ((seen[periodStart][1] == fraction[1]) && (seen[periodStart][2] == fraction[2]) && (seen[periodStart][3] == fraction[3]) && (seen[periodStart][4] == fraction[4])) {
          break;
        }
        periodStart++;
      }
      // A match leaves periodStart at the index where the repeating part begins, which the
      // convergent loop uses to wrap.
      if (periodStart < seenCount) {
        break;
      }
      seen[seenCount][1] = fraction[1];
      seen[seenCount][2] = fraction[2];
      seen[seenCount][3] = fraction[3];
      seen[seenCount][4] = fraction[4];
      seenCount++;
      // For d = 101: a0 = 10, the first remainder is about 20.05 giving 20, the next is (10 +
      // sqrt(101))/1 giving 20, and the one after normalises back to that form, so quotients are
      // [10, 20, 20], count ends at 3 and periodStart at 1.
      quotients[count] = ((int)Math.floor(evalFraction(root, fraction)));
      applyPellStep(d, fraction, quotients[count]);
      count++;
    }
    int lastIndex = count - 1;
    long numerator = 0L;
    long denominator = 1L;
    int terms = 1;
    boolean found;
    // search for a convergent p/q with p >= 200 and p^2 / q^2 within 0.1% of d, on the requested side
    do
    {
      terms++;
      numerator = 0L;
      denominator = 1L;
      int index = terms - 1;
      while (index >= 0)
      {
        // Once terms exceeds lastIndex, every index goes through this wrap-around expression
        // instead of being read directly.
        int quotient = terms <= lastIndex ? quotients[index] : quotients[(index - periodStart) % lastIndex + periodStart];
        // Folds quotients innermost first: from 0/1 the first step gives 1/0, so terms steps yield
        // the convergent of the first terms-1 quotients; for d = 101, terms = 3 folds 20, 20, 10
        // into 201/20.
        long next = denominator + quotient * numerator;
        denominator = numerator;
        numerator = next;
        index--;
      }
      // Bounds the search; with p under one million, 1000·p² stays well inside long range.
      if (numerator >= 1000000L) {
        throw new RuntimeException();
      }
      long numSquare = numerator * numerator;
      long denSquare = denominator * denominator;
      long scaledDen = d * denSquare;
      long scaledNum = 1000L * numSquare;
      // Integer form of 0.999·d < p²/q² < 1.001·d. For d = 101, 201/20 gives 40401 against 40400,
      // above d, so below = false stops there; below = true goes on to 4030/401, where 16240900 is
      // just under 16240901.
      found = (numerator >= 200L) && (999L * scaledDen < scaledNum) && (scaledNum < scaledDen * 1001L)
          && (below && numSquare < d * denSquare || !below && numSquare > denSquare * d);
    } while ((numerator < 200L) || (!found));
    updateValues(numerator, denominator);
  }
  
  final void updateValues(long numerator, long denominator)
  {
    ClassChecker.checkPair(getClass(), AuthKeyHolder.class);
    convergentNum = numerator;
    convergentDen = denominator;
    // verify rechecks p ≥ 200 and the 0.1% window, not the side of d.
    verify();
  }
  
  private void verify()
  {
    long d = nonSquare;
    long numerator = convergentNum;
    long denominator = convergentDen;
    if (numerator < 200L) {
      throw new ExpiryException();
    }
    long scaledDen = d * (denominator * denominator);
    long limit = scaledDen * 1000L;
    long scaledNum = numerator * numerator * 1000L;
    // Same exclusive window as the constructor: 999·d·q² < 1000·p² < 1001·d·q².
    if ((scaledNum <= limit - scaledDen) || (scaledNum >= scaledDen + limit)) {
      throw new ExpiryException();
    }
  }
  
  private static final boolean isPerfectSquare(int value)
  {
    int i = (int)Math.sqrt(value) - 1;
    for (;;)
    {
      int j = i + 1;
      if (j * j > value) {
        break;
      }
      i++;
    }
    return i * i == value;
  }
  
  private static final double evalFraction(double root, int[] fraction)
  {
    // Evaluates (f1 + f2·sqrt d)/(f3 + f4·sqrt d) in double precision; only its floor is used.
    return (fraction[1] + fraction[2] * root) / (fraction[3] + fraction[4] * root);
  }
  
  private static final void applyPellStep(int d, int[] fraction, int quotient)
  {
    // Subtracting quotient times denominator leaves the fractional part; the lines below take its
    // reciprocal and multiply through by the conjugate f1 - f2·sqrt d, making the new denominator
    // f1² - f2²·d rational, so fraction[4] becomes 0.
    fraction[1] -= fraction[3] * quotient;
    fraction[2] -= fraction[4] * quotient;
    int first = fraction[1] * fraction[3] - fraction[2] * fraction[4] * d;
    int second = fraction[1] * fraction[4] - fraction[2] * fraction[3];
    int third = fraction[1] * fraction[1] - fraction[2] * fraction[2] * d;
    fraction[1] = first;
    fraction[2] = second;
    fraction[3] = third;
    fraction[4] = 0;
  }
  
  /**
   * Euclid on the two values; when either is 0 the loop exits and i | j returns the other, e.g.
   * gcd(12, 0) = 12, so zero parts of the fraction leave the divisor unaffected.
   */
  private static final int gcd(int first, int second)
  {
    int i = first;
    int j = second;
    while ((i != 0) && (j != 0)) {
      if (i < j)
      {
        int swap = i;
        i = j;
        j = swap;
      }
      else
      {
        int remainder;
        while ((remainder = i % j) != 0)
        {
          i = j;
          j = remainder;
        }
        return j;
      }
    }
    return i | j;
  }
}
