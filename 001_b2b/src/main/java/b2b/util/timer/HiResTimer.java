/*
 * Reports timer support and measures elapsed time through a start value that is handed back to the
 * matching end call. Every method here returns false or zero whatever it is given, so main reports
 * the high-res timer as unavailable and prints 0.0 for each measurement, even after sleeping.
 */
package b2b.util.timer;

public class HiResTimer 
{
  static boolean _native = false;

  public boolean isTimerAvailable()
  {
		return false;
  }

  public  double start()
  {
		return 0.0;
  }

  public long end(double d)
  {
		return 0;
  }
  
  public boolean isHighResTimerAvailable()
  {
	  return false;
  }

  public  double startTiming()
  {
	  return 0.0;
  }

  public  double endTiming(double d)
  {
	  return 0.0;
  }  
  
  public static void main(String argv[]) throws Exception
  {
    HiResTimer timer = new HiResTimer();

    double dStart = 0.0;
    double dEnd = 0.0;

    if (timer.isHighResTimerAvailable() == true)
    	System.out.println("high res timer is available");
    else
    	System.out.println("high res timer is not available");

    dStart = timer.startTiming();
    dEnd = timer.endTiming(dStart);
    
    // endTiming's result is taken as milliseconds and multiplied by 1000 to give microseconds, so
    // a start followed at once by an end shows the smallest step the timer can resolve.
    System.out.println("granularity of hi-res timer is " + dEnd*1000.0 + " microseconds");

    dStart = timer.startTiming();
    // Sleeps for one second between start and end, so a working timer would report about 1000.
    Thread.sleep(1000);
    System.out.println("timer test=" + timer.endTiming(dStart) + " milliseconds (should be around 1000)");

    dStart = timer.startTiming();
    Thread.sleep(2000);
    System.out.println("timer test=" + timer.endTiming(dStart) + " milliseconds (should be around 2000)");
  }
}
