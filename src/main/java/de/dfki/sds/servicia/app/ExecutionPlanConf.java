/*
 * Holds an execution plan read from JSON: an id, a description, global options and an ordered list
 * of step configurations. readFromJson builds a Gson with a custom adapter, so every
 * ServiciaOptions value, the global block as well as each step's job, is parsed by
 * ServiciaOptions.fromJson and not field by field through reflection.
 */
package de.dfki.sds.servicia.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.dfki.sds.servicia.api.ServiciaOptions;

import java.util.ArrayList;
import java.util.List;

public class ExecutionPlanConf {
    private String id;

    public String description;
    private ServiciaOptions global;
    /**
     * Starts empty, so a plan whose JSON has no steps entry runs zero steps.
     */
    private List<PipelineStepConf> steps = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ServiciaOptions getGlobal() {
        return global;
    }

    public void setGlobal(ServiciaOptions global) {
        this.global = global;
    }

    public List<PipelineStepConf> getSteps() {
        return steps;
    }

    public void setSteps(List<PipelineStepConf> steps) {
        this.steps = steps;
    }

    /**
     * A malformed document makes Gson throw a JsonSyntaxException, and null input gives null
     * instead of a plan.
     */
    public static ExecutionPlanConf readFromJson(String jsonAsString) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(ServiciaOptions.class, new ServiciaOptionsDeserializer());
        Gson gson = gsonBuilder.create();

        return gson.fromJson(jsonAsString, ExecutionPlanConf.class);
    }

    @Override
    public String toString() {
        return String.format("PipelineConf [id=%s, description=%s, global=%s, steps=%s]", id, description, getGlobal(), steps);
    }
}
