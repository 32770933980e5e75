package com.pelbelor.javapatterns;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one shared instance per subclass of Singleton, created on first request
 * through the subclass's declared no-argument constructor.
 * Use:
 * 
 * public class MyClass extends Singleton{ }
 * 
 * MyClass c = Singleton.instance(MyClass.class);
 * 
 * Instances are keyed by their exact class, so a subclass of a singleton class
 * gets its own instance, separate from that of its parent.
 */
public class Singleton {
    
    private static final Map<Class <? extends Singleton>, Singleton> INSTANCES = new ConcurrentHashMap<Class<? extends Singleton>, Singleton>();
    
    @SuppressWarnings("unused")
    protected Singleton() { }
    
    @SuppressWarnings("unchecked")
    public static<U extends Singleton> U instance( Class<U> c ) throws InstantiationException, IllegalAccessException, NoSuchMethodException, IllegalArgumentException, InvocationTargetException, ExceptionInInitializerError, SecurityException, NullPointerException{
        // Sanity check.
        if(c == null) throw new NullPointerException();
        // Check existing instance first. If the existing instance is valid
        // don't bother synchronizing, just return the result
        U i = (U)INSTANCES.get(c);
        if(i != null){ return i; }
        // The lock is on Singleton.class, so creation for every subclass is serialized, while
        // lookups of existing instances stay lock-free.
        synchronized (Singleton.class) {
            // Now that we have entered synchronization, check the instance again
            U j = (U)INSTANCES.get(c);
            if(j != null) { return j; }
            // If it doesn't exist, build a new one through the declared no-argument
            // constructor, made accessible so private or protected constructors work.
            // The constructor must be declared by c itself, since an inherited one is not found.
            Constructor<U> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            // If the constructor throws, nothing is stored, so a later call tries again.
            j = ctor.newInstance();
            INSTANCES.put(c, j);
            return j;
        }
    }
    
    /**
     * Returns the shared map itself, so it lists every instance created so far.
     */
    public static Map<Class <? extends Singleton>, Singleton> getInstances(){
        return INSTANCES;
    }
}
