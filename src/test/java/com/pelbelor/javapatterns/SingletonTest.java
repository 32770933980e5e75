/*
 * Checks Singleton.instance against nested subclasses with private constructors: one object per
 * exact class, registry contents via getInstances, the exceptions raised on failure, and a single
 * construction under concurrent first calls. The registry and the static counters persist across
 * test methods, and each test uses distinct classes, which keeps results independent of run order.
 */
package com.pelbelor.javapatterns;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class SingletonTest {

    static class Parent extends Singleton {
        static int made;
        private Parent() { made++; }
    }

    static class Child extends Parent {
        /**
         * Its implicit super() call runs Parent's constructor, so creating a Child also increments
         * Parent.made.
         */
        private Child() { }
    }

    @Test
    public void sharesOneInstancePerClass() throws Exception {
        Parent p = Singleton.instance(Parent.class);
        assertSame(p, Singleton.instance(Parent.class));
        // Checked before Child is requested, because building a Child would raise made to 2.
        assertEquals(1, Parent.made);
        Child c = Singleton.instance(Child.class);
        assertNotSame(p, c);
        assertSame(c, Singleton.instance(Child.class));
        assertSame(p, Singleton.getInstances().get(Parent.class));
        assertSame(c, Singleton.getInstances().get(Child.class));
    }

    static class Failing extends Singleton {
        static boolean fail = true;
        private Failing() { if (fail) throw new IllegalStateException(); }
    }

    static class NoDefault extends Singleton {
        NoDefault(int x) { }
    }

    @Test
    public void errorPaths() throws Exception {
        try { Singleton.instance(null); fail(); } catch (NullPointerException e) { }
        try { Singleton.instance(Failing.class); fail(); } catch (InvocationTargetException e) { }
        // A constructor that throws leaves no registry entry, so the later call after fail is
        // cleared can still succeed.
        assertFalse(Singleton.getInstances().containsKey(Failing.class));
        Failing.fail = false;
        assertNotNull(Singleton.instance(Failing.class));
        try { Singleton.instance(NoDefault.class); fail(); } catch (NoSuchMethodException e) { }
    }

    static class Slow extends Singleton {
        static final AtomicInteger made = new AtomicInteger();
        /**
         * The sleep keeps the constructor running while the other pool threads request the
         * instance, so a second construction would show in made.
         */
        private Slow() throws InterruptedException { made.incrementAndGet(); Thread.sleep(100); }
    }

    @Test
    public void concurrentFirstRequestsGetOneInstance() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        Callable<Slow> get = new Callable<Slow>() {
            public Slow call() throws Exception { return Singleton.instance(Slow.class); }
        };
        Future<Slow> a = pool.submit(get), b = pool.submit(get), c = pool.submit(get);
        assertSame(a.get(), b.get());
        assertSame(a.get(), c.get());
        assertEquals(1, Slow.made.get());
        pool.shutdown();
    }
}
