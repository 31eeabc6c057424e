/*
 * Fills the shared fluid-model list with generated test data: models, modes, properties and the
 * curves they produce, which are kept in each model's fitting task. generateAll walks every mode
 * type and every property type. It reuses a model or property where one fits and randomizes values
 * where it must create them. It then solves each property on the current plot and moves the single
 * new model curve off the plot into an experimental curve on the fitting property.
 * calculateAllPropertiesAndSaveInFitting re-solves the stored curves of White-Metzner models the
 * same way, and generateTestProject builds one fixed DCPP model.
 */
package com.selrarex.util;

import com.selrarex.exceptions.CPPException;
import com.selrarex.fitting.FittingProperty;
import com.selrarex.fitting.FittingTask;
import com.selrarex.models.FluidModel;
import com.selrarex.models.MixedParameterDefinition;
import com.selrarex.models.Mode;
import com.selrarex.models.ModeType;
import com.selrarex.models.Property;
import com.selrarex.models.PropertyOutputsType;
import com.selrarex.models.PropertyType;
import com.selrarex.plot.Curve;
import com.selrarex.plot.Plot;

import org.apache.log4j.Logger;

public class ProjectGenerator {
	private static Logger log = Logger.getLogger(ProjectGenerator.class);

	/**
	 * USED ONLY FOR AUTOMATED TEST GENERATION
	 * Selects a mode per mode type
	 * Creates a fluid model with that mode if none exists
	 * Solves all property types and stores the curves in the model's fitting task
	 */
	public void generateAll() {
		try {
			// Counts only the models created here; its current value also names the fitting task,
			// so a reused model's task takes whatever count has been reached.
			int modelIndex = 0;
			// Counts properties added across all mode types; its parity below alternates between
			// linear and logarithmic sampling.
			int propertyCount = 0;
			/* for all mode types */
			for (ModeType modeType: ModeType.getModeTypes()) {
				FluidModel solvingModel = null;
				Mode solvingModeDCPP = null;
				
				/* see if there is a model with the desired mode */				
				for (FluidModel fluidModel: FluidModel.getFluidModels()) {
					for (Mode mode: fluidModel.getModes()) {
						if (mode.getModeType() == modeType) {
							solvingModel = fluidModel;
							solvingModeDCPP = mode;
						}
					}
				}
				
				if (solvingModel == null) {		/* nope */
					/* create fluid model and mode */
					solvingModel = new FluidModel(modeType.getName() + " - " + ++modelIndex);
					Mode mode = new Mode(modeType, solvingModel);
					
					log.warn("Adding model with mode " +modeType.getName());
					
					/* random material parameters */
					for (int i = 0; i < mode.getMaterialParameterCount(); i++) {
						String paramName = mode.getMaterialParameterName(i);
						double minvalue = mode.getMaterialParameterMinValue(i);
						double maxvalue = mode.getMaterialParameterMaxValue(i);
						
						Double modifiedvalue = modeType.getMaterialParameterMaxTestValue(paramName);
						if (modifiedvalue != null)
							maxvalue = modifiedvalue.doubleValue();
						modifiedvalue = modeType.getMaterialParameterMinTestValue(paramName);
						if (modifiedvalue != null)
							minvalue = modifiedvalue.doubleValue();
						
						if (minvalue < 0) { /* random min valor if needed */
							minvalue = 0;
						}
						
						if (maxvalue < 0) {	/* random max value if needed */
							maxvalue = 10;
						}

						mode.setMaterialParameter(i, minvalue + Math.random() * (maxvalue - minvalue), true);
						
					}
				}
				solvingModeDCPP = null;
				
				// Only the first fitting task of a model is used, both for the solved check and
				// for storing curves.
				FittingTask fittingTask = null; 
				if (solvingModel.getFittingTasks().isEmpty()) { /* create task with unique ID */
					fittingTask = new FittingTask("Fitting - " + modelIndex, solvingModel);
					solvingModel.addFittingTask(fittingTask);
				} else { /* only on fitting task per model */
					fittingTask = solvingModel.getFittingTasks().get(0);
				}
				
				/* for all types of properties */
				for (PropertyType propertyType: PropertyType.getPropertyTypes()) {
					boolean existingAndSolvedProperty = false;
					/* see if there is a property of that type of grafic */
					Property solvingProperty = null;
					// Only the first property of this type is looked at: if its fitting property
					// already has a curve, the type is skipped; otherwise that property is solved
					// as it stands.
					for (Property property: solvingModel.getProperties()) {
						if (property.getPropertyType() == propertyType) {
							/* see if the property is solved for the fitting task */
							FittingProperty fittingProperty = fittingTask.getFittingPropertyFromProperty(property);
							Curve experimentalCurve = fittingProperty.getCurve();
							
							if (experimentalCurve != null)
								existingAndSolvedProperty = true;
							else
								solvingProperty = property;
							
							break;
						}
					}
					
					if (!existingAndSolvedProperty) { /* nope, create and solve */
						// Random values are set only on a newly made property; a reused unsolved
						// property keeps its own values.
						if (solvingProperty == null) {	/* create property with default kinematic type */
							solvingProperty = new Property(propertyType, solvingModel);
							
							log.warn("Adding property " +propertyType.getName() + " to model " + solvingModel.getName());
							
							/* set default kinematic values for special cases */
							if (propertyType == PropertyType.MULTI_RAMP_SHEAR_STRESS) {
								// The count must be set before indices up to 5 are written.
								solvingProperty.setKinematicParameterCount(6);
								
								double value = 0;
								double valuenew = 0;
									
								for (int i = 0; i < 3; i++) {
									value = Math.random() * 10;
									valuenew = valuenew + Math.random() * 10;

									if ((propertyType == PropertyType.MULTI_RAMP_SHEAR_RATE) & ((i == 0) | (i == 2))) {
										value = 0.0;
										if (i == 0) {
											valuenew = 0;
										}
									}
							
									solvingProperty.setKinematicParameter((i * 2), valuenew, true);
									solvingProperty.setKinematicParameter((i * 2) + 1, value, true);
								}
							
							} else if (propertyType == PropertyType.MULTI_RAMP_SHEAR_RATE) {
								solvingProperty.setKinematicParameterCount(8);
								
								double value = 0;
								double valuenew = 0;
									
								for (int i = 0; i < 4; i++) {
									value = Math.random() * 10;
									valuenew = valuenew + Math.random() * 10;

									if (i == 0) {
										valuenew = 0;
										value = 0;
									} else if (i == 2) {
										// Index 3 was written in the previous pass, so the second
										// and third odd values end up equal.
										value = solvingProperty.getKinematicParameter(3);
									} else if (i == 3) {
										value = 0;
									}
							
									solvingProperty.setKinematicParameter((i * 2), valuenew, true);
									solvingProperty.setKinematicParameter((i * 2) + 1, value, true);
								}
							
							} else {
								/* for all kinematic values */
								for (int i = 0; i < solvingProperty.getKinematicParameterCount(); i++) {
									double minvalue = solvingProperty.getKinematicParameterMinValue(i);
									double maxvalue = solvingProperty.getKinematicParameterMaxValue(i);
									
									if (minvalue < 0) { /* random min valor if needed */
										minvalue = 0;
									}
									if (maxvalue < 0) {	/* random max value if needed */
										maxvalue = 10;
									}
									solvingProperty.setKinematicParameter(i, minvalue + Math.random() * (maxvalue - minvalue), true);
								}
							}
							
							// An unusable new property is never added to the model and is also
							// skipped by the solve check below.
							if (solvingProperty.isUsable()) {
								/* add property */
								solvingModel.addProperty(solvingProperty);
								propertyCount++;

								solvingProperty.setMixedParameterValue(MixedParameterDefinition.XF, 100 * Math.random());
								// Point counts lie from 100 to 200; a random value of 0.456 gives
								// 100 + 46 = 146.
								solvingProperty.setMixedParameterValue(MixedParameterDefinition.NBR_PTS, 100 + (int) Math.round((100 * Math.random())));
								// Even counts sample linearly from 0 and odd counts
								// logarithmically from 0.001, so generated properties cover both
								// scales.
								if ((propertyCount % 2) == 0) {
									solvingProperty.setMixedParameterValue(MixedParameterDefinition.X0, 0.0);
									solvingProperty.setMixedParameterValue(MixedParameterDefinition.SCALE, "Linear");
								} else {
									solvingProperty.setMixedParameterValue(MixedParameterDefinition.X0, 0.001);
									solvingProperty.setMixedParameterValue(MixedParameterDefinition.SCALE, "Logarithmic");
								}
								
							}
						} 
						
						// isValid() returns a tuple whose t1 is the pass flag.
						if ((solvingProperty.isUsable()) && solvingProperty.isValid().t1) { /* solve the property and store the curve in the fitting task */
							Plot plot = Access.getCurrentPlot();
							// The count taken before solving tells success from failure: success
							// means exactly one model curve was added.
							int modelCurves = plot.getModelCurvesCount();
							long now = System.currentTimeMillis();
							
							solvingModel.solveAndPlot(solvingProperty, plot, false);

							if (modelCurves + 1 == plot.getModelCurvesCount()) {
								Curve modelCurve = plot.getModelCurves().get(plot.getModelCurvesCount() - 1);
								// The model curve is taken off the plot and copied into an
								// experimental-type curve, so the computed result is stored as
								// experimental data in the fitting property.
								plot.deleteCurve(modelCurve, true);
								Curve experimentalCurve = new Curve(Curve.EXPERIMENTAL_TYPE);
								modelCurve.copyTo(experimentalCurve);
								
								FittingProperty fittingProperty = solvingModel.getFittingTasks().get(0).getFittingPropertyFromProperty(solvingProperty);
								if (fittingProperty != null) {
									fittingProperty.setCurve(experimentalCurve);
								}
								
								// Elapsed time is logged in milliseconds.
								log.debug(modeType.getName() + " - " + solvingProperty.getName() + " solved in " + (System.currentTimeMillis() - now));
							} else {
								log.error(modeType.getName() + " - " + solvingProperty.getName() + " NOT SOLVED");						
							}
						}												
					}
				}
			}
		} catch (CPPException e) {
			// A CPPException from any step stops all remaining mode and property types, while
			// models and properties already added stay in place.
			log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Re-solves each White-Metzner model's properties that already have a stored curve and
	 * replaces that curve with the new result.
	 */
	public void calculateAllPropertiesAndSaveInFitting() {
		try {
			for (FluidModel fluidModel: FluidModel.getFluidModels()) {
				FittingTask fittingTask = null;
				
				/* select fluid models whose first mode has the desired type, and that have a fitting
				 * task to store the curves in */
				if (fluidModel.getModes().isEmpty() || fluidModel.getFittingTasks().isEmpty()
						|| fluidModel.getModes().get(0).getModeType() != ModeType.WHITE_METZNER) {
					continue;
				}
				log.info("Updating model " + fluidModel.getName() + "...");
				fittingTask = fluidModel.getFittingTasks().get(0);
				
				for (Property property: fluidModel.getProperties()) {
					Plot plot = Access.getCurrentPlot();
					int modelCurves = plot.getModelCurvesCount();
					FittingProperty fittingProperty = fittingTask.getFittingPropertyFromProperty(property);
					Curve experimentalCurve = fittingProperty.getCurve();
					
					// Only properties that already have a stored curve are solved again, so
					// existing data is refreshed and no new entries are made.
					if ((experimentalCurve != null) && (property.isUsable()) && property.isValid().t1) {
						fluidModel.solveAndPlot(property, plot, false);
						
						// The old curve is deleted and cleared before the result is checked, so a
						// solve that adds no model curve leaves the fitting property without a
						// curve.
						Curve.deleteCurve(experimentalCurve);
						fittingProperty.setCurve(null);
						if (modelCurves + 1 == plot.getModelCurvesCount()) {
							Curve modelCurve = plot.getModelCurves().get(plot.getModelCurvesCount() - 1);
							plot.deleteCurve(modelCurve, true);
							Curve experimentalCurveNew = new Curve(Curve.EXPERIMENTAL_TYPE);
							// The replaced curve's uuid is put on the model curve before the copy
							// is made from it.
							modelCurve.setUuid(experimentalCurve.getUuid());
							modelCurve.copyTo(experimentalCurveNew);
							if (fittingProperty != null) {
								fittingProperty.setCurve(experimentalCurveNew);
							}
						} 
					}
				}
				
				log.info("Updating model " + fluidModel.getName() + "... Done!");
			}
		} catch (CPPException e) {
			log.error(e.getMessage(), e);
		}
	}

	
	/**
	 * Builds a DCPP model with fixed material parameters and four properties; nothing is solved
	 * and no fitting task is made.
	 */
	public void generateTestProject() {
		
		/* create fluid model and modes */ 
		ModeType modeType = ModeType.DCPP;
		FluidModel fluidModel = new FluidModel(modeType.getName());
		Mode mode = new Mode(modeType, fluidModel);

		/* set material parameters */
		mode.setMaterialParameter(0, 125, true);
		// Indices 0 to 4 are set, so the DCPP mode must have at least five material parameters.
		mode.setMaterialParameter(1, 0.25, true);
		mode.setMaterialParameter(2, 0.125, true);
		mode.setMaterialParameter(3, 10, true);
		mode.setMaterialParameter(4, 0.20, true);

		/* create and add properties */
		PropertyType propertyType1 = PropertyType.TENSILE_STRESS_GROWTH_COEFFICIENT;
		Property property1 = new Property(propertyType1, fluidModel);
		property1.setMixedParameterValue(MixedParameterDefinition.NBR_PTS, 10);
		fluidModel.addProperty(property1);

		/* create and add properties */
		PropertyType propertyType2 = PropertyType.STEADY_SHEAR_VISCOSITY;
		Property property2 = new Property(propertyType2, fluidModel);
		fluidModel.addProperty(property2);
		PropertyType propertyType3 = PropertyType.SHEAR_LOSS_MODULUS;
		Property property3 = new Property(propertyType3, fluidModel);
		fluidModel.addProperty(property3);

		/* create and add properties */
		PropertyType propertyType4 = PropertyType.MULTI_RAMP_SHEAR_RATE;
		Property property4 = new Property(propertyType4, fluidModel);
		// Samples 250 points linearly from 0 to 100 and selects the T12 output.
		property4.setMixedParameterValue(MixedParameterDefinition.X0, 0.0);
		property4.setMixedParameterValue(MixedParameterDefinition.XF, 100.0);
		property4.setMixedParameterValue(MixedParameterDefinition.NBR_PTS, 250);
		property4.setMixedParameterValue(MixedParameterDefinition.SCALE, "Linear");
		property4.setOutputTypeSelected(PropertyOutputsType.T12, true);
		
		int noOfRamps = 3;
		// Uses two kinematic values per ramp, here (0, 0), (0.25, 125) and (101, 125); the count
		// must be set before indices up to 5 are written.
		property4.setKinematicParameterCount(2 * noOfRamps);
		property4.setKinematicParameter(0, 0, true);
		property4.setKinematicParameter(1, 0, true);
		property4.setKinematicParameter(2, 0.25, true);
		property4.setKinematicParameter(3, 125, true);
		property4.setKinematicParameter(4, 101, true);
		property4.setKinematicParameter(5, 125, true);
		
		fluidModel.addProperty(property4);
	}	
	
}
