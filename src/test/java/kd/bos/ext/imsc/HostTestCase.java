/*
 * Provides a base for the plugin tests. Before each test it resets the in-memory form host and
 * sets user 1 and org 100 on the request context. The helpers build and save records from
 * alternating name/value arguments, open forms with alternating key/value custom params, and check
 * that a line appears in the client log.
 */
package kd.bos.ext.imsc;

import static org.junit.Assert.assertTrue;

import org.junit.Before;

import host.Example;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

/**
 * Plays the host's part for the tests: a fresh store and log, user 1 logged in to org 100.
 */
public abstract class HostTestCase {

    @Before
    public void resetHost() {
        FormView.reset();
        RequestContext.get().setCurrUserId(1L);
        RequestContext.get().setOrgId(100L);
    }

    /**
     * namesAndValues alternate between a field name and its value, for example "number", "C01".
     */
    protected static DynamicObject record(String entity, Object... namesAndValues) {
        return Example.record(entity, namesAndValues);
    }

    protected static DynamicObject save(DynamicObject record) {
        return Example.save(record);
    }

    protected static DynamicObject save(String entity, Object... namesAndValues) {
        return save(record(entity, namesAndValues));
    }

    protected static FormView open(FormShowParameter parameter, Object... customParams) {
        // Arguments are read in pairs; each key must be a String, and an odd count throws on the
        // missing value.
        for (int i = 0; i < customParams.length; i += 2) {
            parameter.setCustomParam((String) customParams[i], customParams[i + 1]);
        }
        return FormView.open(parameter);
    }

    protected static FormView open(String formId, Object... customParams) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return open(parameter, customParams);
    }

    protected static void assertLogged(String line) {
        // On failure, the message prints the whole client log so the actual lines can be compared
        // with the expected one.
        assertTrue("expected " + line + " in the client log:\n" + String.join("\n", FormView.clientLog()), FormView.clientLog().contains(line));
    }
}
