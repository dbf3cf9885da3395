package com.allatia;

/**
 * The one lock that the render thread and the threads that steer it wait and notify on.
 */
class ThreadManager {
}
