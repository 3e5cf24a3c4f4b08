/*
 * Spring Boot web service that scores one fixed record against a PMML model. The constructor loads
 * the model file from the working directory and tries to replace it with a transpiled version from
 * a jar, keeping the plain model if that step throws. The resulting evaluator is stored in a field
 * that the POST endpoint reads on every request. The endpoint returns the decoded result map as
 * text.
 */
package com.company.model;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBException;

import org.dmg.pmml.FieldName;
import org.jpmml.evaluator.Evaluator;
import org.jpmml.evaluator.EvaluatorUtil;
import org.jpmml.evaluator.LoadingModelEvaluatorBuilder;
import org.jpmml.transpiler.FileTranspiler;
import org.jpmml.transpiler.Transpiler;
import org.jpmml.transpiler.TranspilerTransformer;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.xml.sax.SAXException;

@SpringBootApplication
@RestController
@CrossOrigin
@Validated
public class MyApplication {

	/**
	 * Set once in the constructor and then only read, by every request the controller handles.
	 */
	public Evaluator evaluator;

	public MyApplication() throws JAXBException, SAXException, IOException {

		// Resolved against the user.dir property, so both model files are found only when the
		// process starts in the project root.
		String filePath1 = "src/main/resources/data/model.pmml";
		String path = System.getProperty("user.dir");
		filePath1 = path + File.separator + filePath1;

		LoadingModelEvaluatorBuilder evaluatorBuilder = new LoadingModelEvaluatorBuilder()
				.load(new File(filePath1));

		// Optionally swap in the transpiled model; on failure the plain PMML evaluator is used
		try {
			String filePath2 = "src/main/resources/data/model.pmml.jar";
			filePath2 = path + File.separator + filePath2;
			// The transpiled model is written as a class with this name into the jar file given
			// here.
			Transpiler transpiler = new FileTranspiler("com.company.model.Application", new File(filePath2));

			evaluatorBuilder = evaluatorBuilder.transform(new TranspilerTransformer(transpiler));
		} catch (Exception e) {
			System.out.println("Failed!");
			e.printStackTrace();
		}

		// Built after the optional transform, so it holds either the transpiled or the plain
		// model.
		evaluator = evaluatorBuilder.build();
	}

	@PostMapping(value = "/predict")
	@ResponseBody
	public String postQueryResult() {

		Map<FieldName, Object> arguments = new HashMap<FieldName, Object>();

		arguments.put(FieldName.create("Age"), 38);
		arguments.put(FieldName.create("Employment"), "Private");
		arguments.put(FieldName.create("Education"), "College");
		arguments.put(FieldName.create("Marital"), "Unmarried");
		arguments.put(FieldName.create("Occupation"), "Service");
		arguments.put(FieldName.create("Income"), 81838);
		arguments.put(FieldName.create("Gender"), null);
		arguments.put(FieldName.create("Hours"), 72);

		Map<FieldName, ?> res = null;

		// Evaluates the same input repeatedly; only the last result is returned
		for (int i = 0; i < 100; i++)
			res = evaluator.evaluate(arguments);

		// decodeAll turns the evaluator's result objects into plain values, and string
		// concatenation then uses the map's toString.
		return "" + EvaluatorUtil.decodeAll(res);
	}

	public static void main(String[] args) {
		SpringApplication.run(MyApplication.class, args);
	}

}
