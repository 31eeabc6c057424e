/*
 * Lets Castor read and write three values that mapping.xml reaches through this handler instead of
 * through accessors. Castor calls setConfiguration once with the entry's "field" parameter, then
 * getValue when writing and setValue when reading, and that string picks the branch. Solvers go to
 * the file as their class names separated by spaces and come back as new instances built by
 * reflection from each class's no-argument constructor. When a task's selectedSolver is read
 * before its availableSolvers, a second instance of the same class can end up in the list.
 */
package com.selrarex.databinding;

import com.selrarex.exceptions.CPPException;
import com.selrarex.fitting.FittingTask;
import com.selrarex.fitting.FittingTaskSolver;
import com.selrarex.models.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.exolab.castor.mapping.ConfigurableFieldHandler;
import org.exolab.castor.mapping.ValidityException;

/**
 * Castor handler of the few values in mapping.xml that have no plain getter/setter pair; the
 * "field" parameter of its field-handler entry names the value:
 * <ul>
 * <li>kinematicParameterCount: the kinematic parameter count of a property, set (as the copy
 * constructor of Property does) only while the fresh property has none, before its parameters;</li>
 * <li>availableSolvers / selectedSolver: the solvers of a fitting task, by class name; the
 * selected one is the listed instance of that class.</li>
 * </ul>
 */
public class XMLFieldHandler implements ConfigurableFieldHandler<Object> {

    private String field;

    @Override
    public void setConfiguration(Properties config) throws ValidityException {
        field = config.getProperty("field");
        // A missing parameter fails the loading of the mapping, instead of the handler later
        // falling silently into the selected-solver branch.
        if (field == null) {
            throw new ValidityException("XMLFieldHandler needs a 'field' parameter");
        }
    }

    @Override
    public Object getValue(Object object) {
        // Any field value other than the two named here is handled as selectedSolver.
        if ("kinematicParameterCount".equals(field)) {
            try {
                return ((Property) object).getKinematicParameterCount();
            } catch (CPPException e) {
                // The value is then written as null, and setValue ignores null, so a count that
                // could not be read is not set on reading.
                return null;
            }
        } else if ("availableSolvers".equals(field)) {
            StringBuilder names = new StringBuilder();
            for (FittingTaskSolver solver : ((FittingTask) object).getAvailableSolvers()) {
                // The space goes only between names, so solvers A and B give "A B" with nothing
                // before or after.
                names.append(names.length() == 0 ? "" : " ").append(solver.getClass().getName());
            }
            return names.toString();
        } else {
            FittingTaskSolver solver = ((FittingTask) object).getSelectedSolver();
            return solver == null ? null : solver.getClass().getName();
        }
    }

    @Override
    public void setValue(Object object, Object value) {
        if (value == null) {
            return;
        }
        if ("kinematicParameterCount".equals(field)) {
            Property property = (Property) object;
            try {
                // Only a negative count is replaced, so a property that already has a count, say
                // 2, keeps 2 whatever the file holds.
                if (property.getKinematicParameterCount() < 0) {
                    property.setKinematicParameterCount(((Number) value).intValue());
                }
            } catch (CPPException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        } else if ("availableSolvers".equals(field)) {
            List<FittingTaskSolver> solvers = new ArrayList<FittingTaskSolver>();
            // Blank text splits into a single empty string, which is skipped, so the task gets an
            // empty list.
            for (String name : value.toString().trim().split("\\s+")) {
                if (!name.isEmpty()) {
                    solvers.add(newSolver(name));
                }
            }
            ((FittingTask) object).setAvailableSolvers(solvers);
        } else {
            FittingTask task = (FittingTask) object;
            // Matching is on the exact class name; with no match, a new instance is appended to
            // the list from getAvailableSolvers and selected.
            for (FittingTaskSolver solver : task.getAvailableSolvers()) {
                if (solver.getClass().getName().equals(value)) {
                    task.setSelectedSolver(solver);
                    return;
                }
            }
            FittingTaskSolver solver = newSolver(value.toString());
            task.getAvailableSolvers().add(solver);
            task.setSelectedSolver(solver);
        }
    }

    private static FittingTaskSolver newSolver(String className) {
        try {
            // A class that is missing, has no usable no-argument constructor, or is not a solver
            // gives an IllegalArgumentException naming it.
            return (FittingTaskSolver) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("Unknown fitting solver " + className, e);
        }
    }

    @Override
    public void resetValue(Object object) {
    }

    @Override
    public void checkValidity(Object object) {
    }

    @Override
    public Object newInstance(Object parent) {
        return null;
    }
}
