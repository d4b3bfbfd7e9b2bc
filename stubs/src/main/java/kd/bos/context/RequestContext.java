// Stands in for the host platform's request context so the module runs here; the module only passes it on.
package kd.bos.context;

public class RequestContext {
}
