/*
 * Prints each argument with the shared Counter and its running count, then the registry's
 * contents.
 */
import com.pelbelor.javapatterns.Singleton;

/**
 * Gets one shared Counter through Singleton.instance for each argument.
 */
public class Example {

    public static class Counter extends Singleton {
        private int calls;
        private Counter() { }
    }

    public static void main(String[] args) throws Exception {
        for (String a : args) {
            Counter c = Singleton.instance(Counter.class);
            // Arguments x and y print calls=1 then calls=2, as each fetch returns the same object.
            c.calls++;
            System.out.println(a + ": " + c + " calls=" + c.calls);
        }
        System.out.println(Singleton.getInstances());
    }
}
