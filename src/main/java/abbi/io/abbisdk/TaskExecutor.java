package abbi.io.abbisdk;

public class TaskExecutor {
}
